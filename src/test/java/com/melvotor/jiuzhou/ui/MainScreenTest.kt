/*
 * Exercises the main screen for a logged-in student: the pager and bottom bar, the paged course
 * lists in the category fragments, the category picker and filter popups that reload a list, and
 * the search screens with hot keywords, history and results. Each test starts the Backend, marks
 * the launch protocol as shown and opens MainActivity with the intent Backend.logIn returns, so
 * the session exists before any fragment loads. list() measures and lays out a RecyclerView every
 * time it is called, so view holders exist for the rows being checked. Backend.await polls until
 * the adapter count reaches the figure the seeded data gives.
 */
package com.melvotor.jiuzhou.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.fragment.CourseListFragment3
import com.melvotor.jiuzhou.fragment.CourseListFragment4
import com.melvotor.jiuzhou.fragment.StudyProgressFragment
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.SearchActivity
import com.melvotor.jiuzhou.ui.activity.SearchResultActivity
import com.melvotor.jiuzhou.ui.widget.PickerScrollView
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_search.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
    }

    /** Logs the seeded student in and opens MainActivity with the intent the login sends. */
    private fun main(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Backend.logIn("13900000003", "123456")).setup().get()

    /**
     * Measuring with zero specs and then laying out at 720 by 20000 pixels puts every row of these
     * short lists in view, so findViewHolderForAdapterPosition returns a holder for each one.
     */
    private fun list(root: View, id: Int) = root.findViewById<RecyclerView>(id).also { it.measure(0, 0); it.layout(0, 0, 720, 20000) }

    @Test
    fun coursesLoadPageByPageAndTheTabsSwitch() {
        val main = main()
        // The pager has four pages, and StudyProgressFragment is already created when the screen
        // opens.
        assertEquals(4, main.mVpContent.adapter!!.count)
        assertTrue(main.supportFragmentManager.fragments.any { it is StudyProgressFragment })
        // Tapping the second child of the bottom bar moves the pager to page 1.
        main.mBottomBar.getChildAt(1).performClick()
        assertEquals(1, main.mVpContent.currentItem)

        // requireView() throws when a fragment has no view, so both course-list fragments must
        // already have been created by this point.
        val business = main.supportFragmentManager.fragments.first { it is CourseListFragment3 }.requireView()
        val skill = main.supportFragmentManager.fragments.first { it is CourseListFragment4 }.requireView()
        // Waiting for at least ten rows first confirms that the first page arrived before the test
        // waits for the full twelve.
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount >= 10 }
        // ten courses of 创业 on the first page, then the load-more row asks for the last two
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 12 }
        Backend.await { list(skill, R.id.mRvCouse).adapter!!.itemCount == 3 }

        // The first row is course "1"; tapping it opens CourseDetailActivity with isDemandKey set
        // to true.
        list(business, R.id.mRvCouse).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("1", detail.getStringExtra(CourseDetailActivity.courseIdKey))
        assertTrue(detail.getBooleanExtra(CourseDetailActivity.isDemandKey, false))
    }

    @Test
    fun theCategoryPickerAndTheFilterReloadTheList() {
        val main = main()
        val business = main.supportFragmentManager.fragments.first { it is CourseListFragment3 }.requireView()
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 12 }

        // mLlType opens the category picker popup, and PopupViews.find looks up the picker's views
        // inside that shown popup.
        business.findViewById<View>(R.id.mLlType).performClick()
        // 电商创业 is preselected; its sub-category 直播带货 holds three courses
        (PopupViews.find(R.id.pickerScorllView2) as PickerScrollView).setSelected("直播带货")
        // Confirming applies the picked sub-category and reloads the list with only its courses.
        PopupViews.find(R.id.btnConfirm)!!.performClick()
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 3 }

        business.findViewById<View>(R.id.mLlFilter).performClick()
        val kinds = PopupViews.find(R.id.mFlowLayout1) as MultiLineChooseLayout
        // Until a kind is chosen, the live-status row is absent from the popup, so find returns
        // null.
        assertEquals(null, PopupViews.find(R.id.mFlowLayout2)) // the live statuses show only for live courses
        // Child 1 of the kinds row selects live courses, which makes the live-status row appear
        // the next time the filter opens.
        kinds.getChildAt(1).performClick()
        kinds.rootView.findViewById<View>(R.id.btnConfirm).performClick()
        // two of them are live courses
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 2 }

        // one of them is upcoming
        business.findViewById<View>(R.id.mLlFilter).performClick()
        (PopupViews.find(R.id.mFlowLayout2) as MultiLineChooseLayout).getChildAt(0).performClick()
        // The popup keeps the same views between openings, so the kinds row found at the first
        // opening still reaches this confirm button.
        kinds.rootView.findViewById<View>(R.id.btnConfirm).performClick()
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 1 }
        // on-demand courses then, whatever live status was picked before: the third course
        business.findViewById<View>(R.id.mLlFilter).performClick()
        // Child 0 of the kinds row selects on-demand courses; the status picked earlier stays
        // selected but no longer narrows the list.
        kinds.getChildAt(0).performClick()
        kinds.rootView.findViewById<View>(R.id.btnConfirm).performClick()
        // The single remaining row is checked by its title, which shows it is the on-demand course
        // and not just any one row.
        Backend.await { list(business, R.id.mRvCouse).adapter!!.itemCount == 1 && list(business, R.id.mRvCouse).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.TextView>(R.id.tvTitle).text == "短视频引流" }
    }

    @Test
    fun searchShowsHotKeywordsKeepsHistoryAndOpensResults() {
        // main() is called only for its side effect, which logs in and opens the main screen
        // before search.
        main()
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        Backend.await { search.mFLHotSearch.childCount >= 3 }
        // An empty search box produces a toast instead of a search.
        search.mTvSearch.performClick()
        assertEquals("搜索课程", ShadowToast.getTextOfLatestToast())

        search.mEtSearch.setText("Excel")
        search.mTvSearch.performClick()
        val results = shadowOf(search).nextStartedActivity
        assertEquals(SearchResultActivity::class.java.name, results.component!!.className)
        assertEquals("Excel", results.getStringExtra(SearchResultActivity.KEY_WORDS))
        // The keyword is saved in ConfigPrefs under the history key by the time the results screen
        // is started.
        assertTrue(ConfigPrefs.getString(AppConstants.HISTORY_SEARCH_KEY, "").contains("Excel"))
        // the history shows its keywords until it is cleared
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        assertTrue(again.mFLHistorySearch.isShown)
        // The delete icon asks for confirmation in a dialog; picking 清空 empties the history and
        // hides its flow layout.
        again.mIvDelete.performClick()
        PopupViews.pickInDialog("清空")
        assertFalse(again.mFLHistorySearch.isShown)

        // The results screen is built from the very intent the search started, so it receives the
        // same keyword extra.
        val screen = Robolectric.buildActivity(SearchResultActivity::class.java, results).setup().get()
        Backend.await { list(screen.window.decorView, R.id.mRvCouse).adapter?.itemCount == 1 }

        // Copying the intent keeps its target and replaces only the keyword, with one that matches
        // no course.
        val none = Intent(results).putExtra(SearchResultActivity.KEY_WORDS, "没有这门课")
        val empty = Robolectric.buildActivity(SearchResultActivity::class.java, none).setup().get()
        // the empty layout, not the loading one
        Backend.await { empty.stateView?.isShown == true && empty.stateView!!.getChildAt(0) !is android.widget.ProgressBar }
    }
}
