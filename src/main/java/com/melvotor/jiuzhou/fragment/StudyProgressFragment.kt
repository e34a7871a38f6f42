/*
 * Shows the learner's study time above a three-tab pager of unfinished courses, completed courses
 * and exams. setupRootView builds the tabs from a custom layout, initView builds the matching page
 * fragments, and loadData attaches the pager and asks the presenter for study time. A tab listener
 * keeps the tab text, the arrow icon and the pager page in step, and reselecting a course tab
 * opens that list's filter popup. showStudyTime turns the seconds-like values into rounded-up
 * units of sixty, and a StduyTimeEvent on the bus triggers a reload until onDestroy unregisters
 * the fragment.
 */
package com.melvotor.jiuzhou.fragment

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.eightbitlab.rxbus.Bus
import app.subscribe.subscribe
import com.github.nukc.stateview.StateView
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.StudyTime
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.presenter.StudyTimePresenter
import com.melvotor.jiuzhou.presenter.view.StudyTimeView
import kotlinx.android.synthetic.main.fragment_study_progress.*
import rx.functions.Action1
import kotlin.math.ceil

class StudyProgressFragment : BaseMVPFragment<StudyTimePresenter>(), StudyTimeView {

    /**
     * The fragment is attached to the presenter, passed as both arguments, before the presenter is
     * handed back.
     */
    override fun createPresenter(): StudyTimePresenter = StudyTimePresenter().apply { attachView(this@StudyProgressFragment, this@StudyProgressFragment) }

    /**
     * The loading, retry and content states of stateView cover mLlContent, not the whole root
     * view.
     */
    override fun getStateViewTarget(): View = mLlContent

    private lateinit var mFragments: MutableList<BaseFragment>

    private lateinit var mUnfinishedCourseFragment: CourseListFragment5

    private lateinit var mCompletedCourseFragment: CourseListFragment

    override fun getLayoutId(): Int = R.layout.fragment_study_progress

    override fun initView() {
        mFragments = mutableListOf()
        mUnfinishedCourseFragment = CourseListFragment5()
        mCompletedCourseFragment = CourseListFragment()
        // The order of additions is the page order, and it must match the order of the addTab
        // calls because onTabSelected uses the tab position directly as the pager index.
        mFragments.add(mUnfinishedCourseFragment)
        mFragments.add(mCompletedCourseFragment)
        mFragments.add(ExamListFragment())
    }

    override fun initData() {
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // Retry reloads without calling showLoading first, unlike the bus path in
                // initListener.
                presenter.loadStudyTime()
            }
        })
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tapping an already selected course tab opens that list's filter popup
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (tab == mTabUnfinished) {
                    mUnfinishedCourseFragment.showFilterPopup(mTabLayout)
                }
                if(tab == mTabCompleted){
                    mCompletedCourseFragment.showFilterPopup(mTabLayout)
                }
            }

            // Changing currentItem drives the pager from the tabs; swipes on the pager are not
            // wired back to the tabs here.
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabStyle(tab, true)
                mVpContent.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabStyle(tab, false)
            }
        })
    }

    override fun initListener() {
        // Only StduyTimeEvent instances pass, and subscribe(this) ties the subscription to this
        // fragment so Bus.unregister(this) in onDestroy can release it.
        Bus.bus.ofType(StduyTimeEvent::class.java)
                .subscribe(Action1 {
                    stateView.showLoading()
                    presenter.loadStudyTime()
                })
                .subscribe(this)
    }

    override fun setupRootView(rootView: View) {
        // Sizes the spacer view to the status bar height so the content starts below it.
        rootView.findViewById<View>(R.id.mView).layoutParams.height = QMUIDisplayHelper.getStatusBarHeight(mActivity)
        mTabUnfinished = createTab(getString(R.string.unfinished_courses))
        mTabCompleted = createTab(getString(R.string.completed_course))
        mTabExam = createTab(getString(R.string.my_exam))
        val view = mTabExam.customView

        // The exam tab has no filter, so its arrow is hidden; updateTabStyle also skips the arrow
        // for this tab.
        view!!.findViewById<ImageView>(R.id.ivArrow).visibility = View.GONE

        mTabLayout.addTab(mTabUnfinished)
        mTabLayout.addTab(mTabCompleted)
        mTabLayout.addTab(mTabExam)
        mTabLayout.tabRippleColor = ColorStateList.valueOf(AppUtils.getColor(R.color.white_20_transparent))

        // Styles the first tab as selected so it matches the pager's first page, which is shown
        // before any tab event fires.
        updateTabStyle(mTabUnfinished, true)
    }

    override fun loadData() {
        mVpContent.adapter = TabPagerAdapter(mFragments, childFragmentManager)
        // With a limit equal to the page count (3), every page stays alive and keeps its state
        // when switching tabs.
        mVpContent.offscreenPageLimit = mFragments.size
        stateView.showLoading()
        presenter.loadStudyTime()
    }

    override fun useStateView(): Boolean = true

    fun updateTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        // The non-null assertion needs tabs made by createTab, which always set a custom view.
        val view = tab.customView!!
        val tvTab = view.findViewById<TextView>(R.id.tvTab)
        tvTab.setTextColor(AppUtils.getColor(if (selected) R.color.tab_selected else R.color.tab_unselected))

        // The arrow swaps between its two icons only on the two course tabs.
        if (tab != mTabExam) {
            val ivArrow = view.findViewById<ImageView>(R.id.ivArrow)
            ivArrow.setImageResource(if (selected) R.drawable.xiangshang1 else R.drawable.xiangshang2)
        }
    }

    fun createTab(text: String): TabLayout.Tab {
        val tab = mTabLayout.newTab()
        // The view is inflated without a parent; TabLayout sizes it when the tab is added.
        val view = View.inflate(mActivity, R.layout.item_tab, null)
        tab.customView = view
        val tvTab = view.findViewById<TextView>(R.id.tvTab)
        tvTab.text = text
        return tab
    }

    /**
     * These are assigned in setupRootView and compared against incoming tabs in the listener and
     * in updateTabStyle, so they must be set before either runs.
     */
    private lateinit var mTabUnfinished: TabLayout.Tab
    private lateinit var mTabCompleted: TabLayout.Tab
    private lateinit var mTabExam: TabLayout.Tab

    override fun showStudyTime(studyTime: StudyTime) {
        // The 1.0 factor keeps the division from truncating when the field is an integer. ceil
        // rounds any part of a unit up: for example 125 gives 2.08, which shows as 3, 60 gives 1
        // and 0 gives 0.
        mTvTotal.text = ceil(studyTime.total_time * 1.0 / 60).toInt().toString()
        mTvToday.text = ceil(studyTime.today_time * 1.0 / 60).toInt().toString()

        stateView.showContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the bus subscription made in initListener.
        Bus.unregister(this);
    }
}
