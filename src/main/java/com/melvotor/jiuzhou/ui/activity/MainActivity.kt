/*
 * Home screen that shows four fragment pages in a ViewPager linked to a bottom bar. The third page
 * is chosen by the role passed in the intent. initData builds the page list and binds the bar to
 * the pager. initListener switches the status bar between light and dark mode as bar items are
 * selected. The companion constants are the intent key and values that callers use to pick the
 * role.
 */
package com.melvotor.jiuzhou.ui.activity

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.fragment.CourseListFragment3
import com.melvotor.jiuzhou.fragment.CourseListFragment4
import com.melvotor.jiuzhou.fragment.CoursePublishFragment
import com.melvotor.jiuzhou.fragment.PersonalCenterFragment
import com.melvotor.jiuzhou.fragment.StudyProgressFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private lateinit var mFragments: MutableList<BaseFragment>
    private lateinit var mTabAdapter: TabPagerAdapter

    // It is never reassigned here, so together with firstTab it selects light mode for bar indices
    // 0 and 1.
    private var currentTab = 0 //第一个tab
    private val firstTab = 1
    private val secondTab = 2
    private val thirdTab = 3

    companion object {
        /**
         * Intent extra read in initData; when it is absent the student role is assumed.
         */
        val ROLE_KEY = "loginType"
        /**
         * Only ROLE_STUDENT is compared in initData; every other value, ROLE_PUBLISHER included,
         * falls to the publisher page.
         */
        val ROLE_STUDENT = 0
        val ROLE_PUBLISHER = 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun isStatusBarHidden(): Boolean {
        return true
    }

    override fun initListener() {
        // Example: selecting index 2 or 3 switches to dark status bar mode, and index 0 or 1
        // switches back to light; the previous position is ignored.
        mBottomBar.setOnItemSelectedListener { bottomBarItem, previousPosition, currentPosition ->
            if (currentPosition == currentTab || currentPosition == firstTab) {
                QMUIStatusBarHelper.setStatusBarLightMode(this)
            }
            if (currentPosition == secondTab || currentPosition == thirdTab) {
                QMUIStatusBarHelper.setStatusBarDarkMode(this)
            }
        }
    }

    override fun initPresenter() {
        initStatusBar()
    }

    override fun initData() {
        val type = intent.getIntExtra(ROLE_KEY, ROLE_STUDENT)
        mFragments = mutableListOf()
        // Page order sets the bar index of each page: 0 and 1 are course lists, 2 is the role
        // page, 3 is the personal center.
        mFragments.add(CourseListFragment3())
        mFragments.add(CourseListFragment4())
        // The third page depends on the role: a student, or no extra, gets
        // StudyProgressFragment; any other value gets CoursePublishFragment.
        mFragments.add(if (type == ROLE_STUDENT) StudyProgressFragment() else CoursePublishFragment())
        mFragments.add(PersonalCenterFragment())

        mTabAdapter = TabPagerAdapter(mFragments, supportFragmentManager)
        mVpContent.adapter = mTabAdapter
        // A limit equal to the page count keeps all four fragments alive instead of recreating
        // them when the user switches tabs.
        mVpContent.offscreenPageLimit = mFragments.size
        // Runs after the adapter is set, so the bar is bound to a pager that already holds its
        // pages.
        mBottomBar.setViewPager(mVpContent)
    }
}
