/*
 * Checks the message center's private and comment boxes and the feedback screen against the
 * Backend's seeded data for a logged-in student. Each test logs in with Backend.logIn before
 * building a screen, then uses Backend.await for lists or counts that the server fills in later.
 * Deleting a message goes through a confirmation dialog answered with PopupViews.pickInDialog.
 * After that, the test either waits for the list to shrink or opens a fresh screen to read what
 * the server kept.
 */
package com.melvotor.jiuzhou.ui

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CommentMessageFragment
import com.melvotor.jiuzhou.fragment.PrivateMessageFragment
import com.melvotor.jiuzhou.ui.activity.FeedbackActivity
import com.melvotor.jiuzhou.ui.activity.MessageCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** From the personal center: the message boxes and feedback. */
@RunWith(RobolectricTestRunner::class)
class MessagesAndFeedbackTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
    }

    @Test
    fun aPrivateMessageIsListedAndDeleted() {
        Backend.logIn("13900000003", "123456")
        val center = Backend.launch(MessageCenterActivity::class.java, android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageCenterActivity::class.java)).get()
        val box = center.supportFragmentManager.fragments.first { it is PrivateMessageFragment }.requireView()
        val list = box.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The private box is the first tab, so its fragment is usable without selecting a tab; its
        // two seeded messages arrive from the server.
        Backend.await { list.adapter?.itemCount == 2 }
        // The list is measured and laid out by hand so it creates view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        // Position 1 holds the second seeded message, and tapping its message layout opens the
        // dialog that offers deletion.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("下周一开直播课", row.findViewById<TextView>(R.id.tvContent).text.toString())
        row.findViewById<android.view.View>(R.id.messageLayout).performClick()
        PopupViews.pickInDialog("删除")
        Backend.await { list.adapter?.itemCount == 1 }
        // Laying out again after the deletion rebinds the rows, so position 0 now shows the
        // message that remains.
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        assertEquals("欢迎加入课堂", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun aCommentMessageIsDeleted() {
        Backend.logIn("13900000003", "123456")
        val list = commentBox().requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Backend.await { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("收到来自王明的评论,内容为: 讲得很好", row.findViewById<TextView>(R.id.tvContent).text.toString())
        // In the comment box the whole row is the tap target, and the dialog states its question
        // before deletion is chosen.
        row.performClick()
        Backend.await { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertNotNull(PopupViews.find(ShadowDialog.getLatestDialog().window!!.decorView, "确定删除这条消息吗？"))
        PopupViews.pickInDialog("删除")
        Backend.await { ShadowToast.getTextOfLatestToast() == "删除成功" }
        // A fresh message center is opened to read the box after the deletion; its empty state
        // view shows the no-data text.
        val again = commentBox()
        Backend.await { again.stateView.isShown && PopupViews.find(again.stateView, "暂无数据") != null }
    }

    /**
     * Each call builds a new MessageCenterActivity and selects tab 1 before finding the fragment,
     * so the returned fragment belongs to a newly opened screen.
     */
    private fun commentBox(): CommentMessageFragment {
        val center = Backend.launch(MessageCenterActivity::class.java, android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageCenterActivity::class.java)).get()
        center.findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select() // 评论
        return center.supportFragmentManager.fragments.first { it is CommentMessageFragment } as CommentMessageFragment
    }

    @Test
    fun feedbackIsListedAndSent() {
        Backend.logIn("13900000003", "123456")
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val count = feedback.findViewById<TextView>(R.id.mTvCount)
        Backend.await { count.text.toString() == "留言（1）" }
        // Submitting with empty content is refused on the device with a toast.
        feedback.findViewById<android.view.View>(R.id.mBtnCommit).performClick()
        assertEquals("反馈的内容不能为空", ShadowToast.getTextOfLatestToast())
        feedback.findViewById<EditText>(R.id.mEtContent).setText("证书什么时候发")
        feedback.findViewById<android.view.View>(R.id.mBtnCommit).performClick()
        // On success the feedback screen finishes; a new one then counts the sent message together
        // with the seeded one, two in all.
        Backend.await { feedback.isFinishing }
        val again = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        Backend.await { again.findViewById<TextView>(R.id.mTvCount).text.toString() == "留言（2）" }
    }
}
