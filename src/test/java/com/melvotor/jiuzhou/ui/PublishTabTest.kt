package com.melvotor.jiuzhou.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CourseListFragment2
import com.melvotor.jiuzhou.fragment.CoursePublishFragment
import com.melvotor.jiuzhou.fragment.DemandCourseListFragment
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A teacher's publish tab: their own courses, and publishing only once accredited. */
@RunWith(RobolectricTestRunner::class)
class PublishTabTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
    }

    private fun publishTab(phone: String): Pair<MainActivity, CoursePublishFragment> {
        val main = Backend.launch(MainActivity::class.java, Backend.logIn(phone, "123456")).get()
        main.mBottomBar.getChildAt(2).performClick()
        return main to main.supportFragmentManager.fragments.first { it is CoursePublishFragment } as CoursePublishFragment
    }

    private fun list(tab: CoursePublishFragment, type: Class<*>): RecyclerView =
        tab.childFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById(R.id.mRecyclerView)

    @Test
    fun anAccreditedTeacherSeesTheirCoursesAndMayPublish() {
        val (main, tab) = publishTab("13900000001")
        val demand = list(tab, DemandCourseListFragment::class.java)
        Backend.await { demand.adapter?.itemCount == 6 }
        demand.measure(0, 0); demand.layout(0, 0, 720, 4000)
        demand.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("1", opened.getStringExtra(CourseDetailActivity.courseIdKey))
        assertEquals(true, opened.getBooleanExtra(CourseDetailActivity.isDemandKey, false))

        tab.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        val live = list(tab, CourseListFragment2::class.java)
        Backend.await { live.adapter?.itemCount == 2 }
        live.measure(0, 0); live.layout(0, 0, 720, 4000)
        live.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnLeft).performClick()
        assertEquals("请去电脑端开始直播授课", ShadowToast.getTextOfLatestToast())

        tab.requireView().findViewById<View>(R.id.mIvVideoRecorder).performClick()
        Backend.await { PopupViews.find(R.id.tvCreate) != null }
    }

    @Test
    fun aTeacherAwaitingAccreditationMayNotPublish() {
        val (_, tab) = publishTab("13900000006")
        tab.requireView().findViewById<View>(R.id.mIvVideoRecorder).performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "未审核通过不能发布课程" }
    }
}
