/*
 * Message center with four tabs (private, comment, system, remind) above a ViewPager of matching
 * fragments. initPresenter adds the tabs and initData builds the fragments in the same order, so
 * each tab index equals its page index. The tab listener moves the pager when a tab is selected.
 * This class adds no listener in the opposite direction, so swiping the pager does not change the
 * selected tab.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.res.ColorStateList
import com.google.android.material.tabs.TabLayout
import com.melvotor.baselib.common.BaseActivityWithTop
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.fragment.CommentMessageFragment
import com.melvotor.jiuzhou.fragment.PrivateMessageFragment
import com.melvotor.jiuzhou.fragment.RemindMessageFragment
import com.melvotor.jiuzhou.fragment.SystemMessageFragment
import kotlinx.android.synthetic.main.activity_message_center.*

class MessageCenterActivity : BaseActivityWithTop() {
    // Its order must match the order of the tabs added in initPresenter, because the tab position
    // is used directly as the page index.
    private lateinit var mFragments: MutableList<BaseFragment>
    override fun getTitleResId(): Int {
        return R.string.message_center
    }

    override fun getTopBarLayoutId(): Int {
        return R.layout.include_top_bar_one
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_center
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return R.color.white
    }

    override fun initListener() {
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting or leaving a tab needs no action; only a newly selected tab moves the
            // pager.
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Example: selecting the third tab (system) sets page 2, which is
                // SystemMessageFragment.
                mVpContent.currentItem = tab.position
            }

        })
    }

    override fun initPresenter() {
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.message_private))
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.message_comment))
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.message_sys))
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.message_remind))
        // The ripple color comes from a color resource resolved through AppUtils and applies to
        // every tab.
        mTabLayout.setTabRippleColor(ColorStateList.valueOf(AppUtils.getColor(R.color.c_default)))
    }

    override fun initData() {
        mFragments = mutableListOf()
        mFragments.add(PrivateMessageFragment())
        mFragments.add(CommentMessageFragment())
        mFragments.add(SystemMessageFragment())
        mFragments.add(RemindMessageFragment())

        mVpContent.adapter = TabPagerAdapter(mFragments, supportFragmentManager)
        // Keeps all four message pages in memory, so switching tabs does not rebuild them.
        mVpContent.offscreenPageLimit = mFragments.size
    }
}
