/*
 * Drives the course detail screen under Robolectric against the test backend, with a fresh login
 * before each test. A missing course shows a retry view that requests again on tap, and a live
 * course's sign-up turns its button into the study entry. An on-demand course's review goes
 * through the comment popup, is liked and unliked, and gathers a reply. Every test opens the
 * screen through open, then waits on the backend for the views to fill before asserting, and
 * reaches popup contents through PopupViews rather than the activity's own views.
 */
package com.melvotor.jiuzhou.ui

import android.content.Intent
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import kotlinx.android.synthetic.main.activity_course_detail.*
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CommentAdapter
import com.melvotor.jiuzhou.adapter.CommentAdapter2
import com.melvotor.jiuzhou.util.UserSession
import com.melvotor.jiuzhou.fragment.CourseCommentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CourseDetailTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        Backend.logIn("13900000003", "123456")
    }

    /**
     * Builds the launch intent with the course id and the on-demand flag as extras, and returns
     * the running activity that Backend.launch yields.
     */
    private fun open(courseId: String, isDemand: Boolean): CourseDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, courseId).putExtra(CourseDetailActivity.isDemandKey, isDemand)
        return Backend.launch(CourseDetailActivity::class.java, intent).get()
    }

    @Test
    fun aCourseThatFailsToLoadOffersRetryAndRetryLoadsAgain() {
        val detail = open("99", true)
        // The state view's first child is expected to be a TextView reading "load failed, tap to
        // retry"; the safe cast keeps the wait polling instead of throwing while that child is
        // still missing.
        Backend.await { (detail.stateView?.getChildAt(0) as? android.widget.TextView)?.text == "加载失败，点击重试" }
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast())
        // The retry shows the same toast text, so the toast count taken here is the only thing
        // that proves a second request ran and a second toast appeared.
        val toasts = ShadowToast.shownToastCount()
        detail.stateView!!.getChildAt(0).performClick()
        Backend.await { ShadowToast.shownToastCount() > toasts }
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLiveCourseShowsItsDetailAndSigningUpOpensTheStudy() {
        val detail = open("4", false)
        // The title filling in is the sign that the detail request has finished, so the fields
        // checked after it are already bound.
        Backend.await { detail.mTvCourseTitle.text.toString() == "直播间搭建" }
        assertEquals("李华老师", detail.mTvTeacherName.text.toString())
        assertEquals("3课时", detail.tvCourseHour.text.toString())
        assertEquals("报名", detail.mBtnOperate.text.toString())
        // Before the tap the button reads "sign up"; after the sign-up request it is expected to
        // switch to "enter study".
        detail.mBtnOperate.performClick()
        Backend.await { detail.mBtnOperate.text.toString() == "进入学习" }
    }

    @Test
    fun aReviewIsPostedAndListed() {
        val detail = open("9", true)
        Backend.await { detail.mTvCourseTitle.text.toString() == "创业团队管理" }
        // Throws NoSuchElementException if the comment fragment is not among the activity's
        // fragments.
        val comments = detail.supportFragmentManager.fragments.first { it is CourseCommentFragment }
        comments.requireView().findViewById<android.view.View>(R.id.mTvWriteComment).performClick()
        (PopupViews.find(R.id.ratingBar) as RatingBar).rating = 4f
        // Sending with a rating but no text must be refused with the "comment content cannot be
        // empty" toast before any review is posted.
        PopupViews.find(R.id.btnSend)!!.performClick()
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        (PopupViews.find(R.id.etContent) as EditText).setText("讲得清楚")
        PopupViews.find(R.id.btnSend)!!.performClick()
        val list = comments.requireView().findViewById<RecyclerView>(R.id.mRvComment)
        Backend.await { list.adapter?.itemCount == 1 }
        // findViewHolderForAdapterPosition only returns holders the RecyclerView has laid out, so
        // a layout pass in a 720 by 2000 box is forced first. Measure specs of 0 are UNSPECIFIED.
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(find(row, "讲得清楚"))

        // like, then take the like back
        val like = row.findViewById<TextView>(R.id.tvLike)
        like.performClick()
        // The adapter's first item is kept, and the waits below read its isvote field, so they
        // pass only if the like changes that same object rather than replacing the list entry.
        val shown = (list.adapter as CommentAdapter).data[0]
        Backend.await { shown.isvote == 1 }
        // One like gives a selected label reading 1; taking it back gives an unselected label
        // reading 0.
        assertTrue(like.isSelected && like.text == "1")
        like.performClick()
        Backend.await { shown.isvote == 0 }
        assertTrue(!like.isSelected && like.text == "0")

        // the replies open under the comment, and a reply joins them
        row.findViewById<View>(R.id.tvComment).performClick()
        // The reply list exists only once the reply popup is showing, so its appearance marks the
        // popup as ready for input.
        Backend.await { PopupViews.find(R.id.rvComment) != null }
        (PopupViews.find(R.id.etContent) as EditText).setText("同意")
        PopupViews.find(R.id.btnSend)!!.performClick()
        val replies = PopupViews.find(R.id.rvComment) as RecyclerView
        Backend.await { replies.adapter?.itemCount == 1 }
        // the reply answers the review's author
        assertEquals(UserSession.getUser().uid, (replies.adapter as CommentAdapter2).data[0].reply_uid.toString())
    }

    /**
     * Depth-first search for a TextView, or any subclass of it, whose text equals the given string
     * exactly. any stops at the first match, and views that are neither TextView nor ViewGroup
     * count as no match.
     */
    private fun find(view: android.view.View, text: String): Boolean = when (view) {
        is android.widget.TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { find(view.getChildAt(it), text) }
        else -> false
    }
}
