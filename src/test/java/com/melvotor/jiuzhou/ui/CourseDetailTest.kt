package com.melvotor.jiuzhou.ui

import android.content.Intent
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.junit.Assert.assertEquals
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
}
