package com.melvotor.jiuzhou.ui

import android.content.Intent
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import kotlinx.android.synthetic.main.activity_course_detail.*
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CourseCommentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CourseDetailTest {
    @Before
    fun start() {
        Backend.start()
        Backend.logIn("13900000003", "123456")
    }

    @Test
    fun aLiveCourseShowsItsDetailAndSigningUpOpensTheStudy() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, "4").putExtra(CourseDetailActivity.isDemandKey, false)
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        Backend.await { detail.mTvCourseTitle.text.toString() == "直播间搭建" }
        assertEquals("李华老师", detail.mTvTeacherName.text.toString())
        assertEquals("3课时", detail.tvCourseHour.text.toString())
        assertEquals("报名", detail.mBtnOperate.text.toString())
        detail.mBtnOperate.performClick()
        Backend.await { detail.mBtnOperate.text.toString() == "进入学习" }
    }

    @Test
    fun aReviewIsPostedAndListed() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, "9").putExtra(CourseDetailActivity.isDemandKey, true)
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        Backend.await { detail.mTvCourseTitle.text.toString() == "创业团队管理" }
        val comments = detail.supportFragmentManager.fragments.first { it is CourseCommentFragment }
        comments.requireView().findViewById<android.view.View>(R.id.mTvWriteComment).performClick()
        (PopupViews.find(R.id.ratingBar) as RatingBar).rating = 4f
        (PopupViews.find(R.id.etContent) as EditText).setText("讲得清楚")
        PopupViews.find(R.id.btnSend)!!.performClick()
        val list = comments.requireView().findViewById<RecyclerView>(R.id.mRvComment)
        Backend.await { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        assertTrue(find(list.findViewHolderForAdapterPosition(0)!!.itemView, "讲得清楚"))
    }

    private fun find(view: android.view.View, text: String): Boolean = when (view) {
        is android.widget.TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { find(view.getChildAt(it), text) }
        else -> false
    }
}
