/*
 * Builds an activity screen by stacking an optional status-bar filler, a top bar layout and the
 * subclass's content into one view group, which getContentView returns. getContentView calls
 * initTopBar first, so mTopBarView, mTopViewHolder and the click listeners exist before the
 * content view is appended. Subclasses supply the bar layout, the title resource and up to three
 * click callbacks. A null right-hand callback makes that button do nothing, while a null left
 * callback makes the back view hide the keyboard and finish.
 */
package com.melvotor.baselib.common

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.melvotor.baselib.callback.ReadyCallback
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.WindowHeightAdjuster
import com.melvotor.baselib.util.statusbar.StatusBarUtil

abstract class BaseActivityWithTop : BaseActivity() {
    private var mLeftListener: ReadyCallback? = null
    private var mRight1Listener: ReadyCallback? = null
    private var mRight2Listener: ReadyCallback? = null
    lateinit var mStatusFillView: View
    lateinit var mTopViewHolder: TopViewHolder
    lateinit var mTopBarView: ViewGroup

    abstract fun getTopBarLayoutId(): Int
    open fun createLeftListener(): ReadyCallback? {
        return null
    }

    open fun createRight1Listener(): ReadyCallback? {
        return null
    }

    open fun createRight2Listener(): ReadyCallback? {
        return null
    }

    abstract fun getTitleResId(): Int

    override fun getContentView(): View? {

        // initTopBar must run first because it creates mTopBarView; addView below would otherwise
        // read an uninitialized lateinit.
        initTopBar()
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val contentView = View.inflate(this, getLayoutId(), null)
        contentView.layoutParams = layoutParams
        // The content is added after the filler and the bar's own children, so it comes last in
        // the group.
        mTopBarView.addView(contentView)
        return mTopBarView
    }

    private fun initTopBar() {
        mTopBarView = View.inflate(this, getTopBarLayoutId(), null) as ViewGroup
        mTopViewHolder = TopViewHolder(mTopBarView)
        // This runs after inflation because the filler is inserted into mTopBarView at index 0,
        // ahead of the bar's own views.
        tintStatusBar()

        val titleResId = getTitleResId()
        if (titleResId != 0) setTitleRes(titleResId)

        // The callbacks are read once here, so later changes to what the create methods return are
        // not picked up.
        mLeftListener = createLeftListener()
        mRight1Listener = createRight1Listener()
        mRight2Listener = createRight2Listener()
        mTopViewHolder.backView?.setOnClickListener {
            //如果没有实现返回回调，则直接finish
            if (mLeftListener != null) mLeftListener?.onReady()
            else {
                val view = window.decorView
                AppUtils.hideKeyboard(view)
                finish()
            }
        }
        mTopViewHolder.right1View?.setOnClickListener { mRight1Listener?.onReady() }
        mTopViewHolder.right2View?.setOnClickListener { mRight2Listener?.onReady() }
    }

    /**
     * 状态栏染色
     */
    private fun tintStatusBar() {
        // Below KitKat no filler is created and mStatusFillView stays uninitialized, so reading it
        // there would throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mStatusFillView = View(this)
            var statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this)
            // When the helper reports zero or less, a fixed 25 dp height is used instead.
            if (statusBarHeight <= 0) statusBarHeight = AppUtils.dpToPx(25)
            val statusParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            mStatusFillView.setBackgroundResource(getStatusBarColor())
            mStatusFillView.layoutParams = statusParams
            mTopBarView.addView(mStatusFillView, 0)
        }
        // MIUI, Flyme and Lollipop or newer use the QMUI translucent call, and every other device
        // uses StatusBarUtil.
        if (QMUIDeviceHelper.isMIUI() || QMUIDeviceHelper.isFlyme() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QMUIStatusBarHelper.translucent(this)
        } else {
            StatusBarUtil.makeStatusBarTransparent(this)
        }
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this)
        }
        // This runs only when the subclass enables padding and the API level is strictly above
        // KitKat.
        if (isStatusBarPaddingEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WindowHeightAdjuster.attach(findViewById<View>(android.R.id.content))
        }
    }

    fun setTitle(title: String) {
        var mTitle = title
        if (TextUtils.isEmpty(mTitle)) mTitle = ""
        // If the bar layout has no title view, titleView is null and nothing is set.
        mTopViewHolder.titleView?.text = mTitle
    }

    fun setTitleRes(resId: Int) {
        if (resId == 0) return
        val title: String = getString(resId)
        setTitle(title)
    }
}
