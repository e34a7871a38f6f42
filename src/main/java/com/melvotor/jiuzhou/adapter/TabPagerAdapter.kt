/*
 * Supplies a list of fragments to a ViewPager, one page per fragment, and returns a title for each
 * page when titles are present.
 */
package com.melvotor.jiuzhou.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.melvotor.baselib.common.BaseFragment

class TabPagerAdapter(
    private val fragments: MutableList<BaseFragment>, fm: FragmentManager
) : FragmentPagerAdapter(fm) {
    private var titles: MutableList<String> = mutableListOf()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Falls back to the base title when the titles list is empty; otherwise it indexes the
        // list by position.
        return if (titles.isNullOrEmpty()) {
            super.getPageTitle(position)
        } else {
            titles[position]
        }
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged,
     * so it rebuilds its pages instead of keeping the ones it had.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
