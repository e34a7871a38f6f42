/*
 * Shows a swipeable gallery of image URLs passed in the launching intent, with one
 * PhotoViewFragment per URL, opening at a given index. initData builds the fragments and the
 * adapter and selects the start page. After that, the pager's onPageSelected callback keeps the
 * "current/total" indicator in step with the visible page. imgUrls and position are shared between
 * initData and the callback.
 */
package com.melvotor.jiuzhou.ui.activity

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.fragment.PhotoViewFragment
import kotlinx.android.synthetic.main.activity_image_view_pager.*

class ImageViewPagerActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    private var imgUrls = listOf<String>()
    private val fragments = ArrayList<BaseFragment>()
    private val pageLoaded = HashMap<Int, Boolean>()
    private var position = 0
    override fun initListener() {
    }

    override fun initPresenter() {
        initStatusBar()
    }

    override fun initData() {
        imgUrls = intent.getStringArrayListExtra("imgUrls")
        position = intent.getIntExtra("position", 0)
        // With no URLs it returns before an adapter is set, so the pager stays empty and the
        // indicator text is never written.
        if (imgUrls.isEmpty()) {
            return
        }
        // A single image would only ever read "1/1", so the indicator is hidden.
        if (imgUrls.size == 1) {
            mTvIndicator.visibility = View.GONE
        }
        for ((i, imgUrl) in imgUrls.withIndex()) {
            val fm = PhotoViewFragment()
            val bundle = Bundle()
            // Each fragment gets its URL through its arguments under the "imgUrl" key.
            bundle.putString("imgUrl", imgUrl)
            fm.arguments = bundle
            fragments.add(fm)
            pageLoaded[i] = false
        }
        mVpImg.adapter = TabPagerAdapter(fragments, supportFragmentManager)
        mVpImg.addOnPageChangeListener(this)
        mVpImg.currentItem = position
        // Called directly because ViewPager does not report onPageSelected when the requested item
        // is already current, as with position 0.
        updateIndicator(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        this.position = position
        updateIndicator(position)
    }

    private fun updateIndicator(position: Int) {
        // Converts the 0-based index to 1-based: index 2 of 5 URLs shows "3/5".
        mTvIndicator.text = ((position) + 1).toString() + "/" + imgUrls.size
    }

    override fun getStatusBarColor(): Int {
        return R.color.black
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_view_pager
    }

}
