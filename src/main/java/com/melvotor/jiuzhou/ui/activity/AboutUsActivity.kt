/*
 * Shows the app's about-us text as rich text loaded by a presenter. initData() shows the loading
 * state and asks the presenter for the text. The presenter then calls showAbout(), which renders
 * the text and switches to the content. A retry tap on the state view requests the text again.
 */
package com.melvotor.jiuzhou.ui.activity

import android.view.View
import cn.droidlover.xrichtext.XRichText
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.presenter.AboutUsPresenter
import com.melvotor.jiuzhou.presenter.view.ToastView

/**
 * 功能：关于我们
 */
class AboutUsActivity : BaseMVPActivityWithTop<AboutUsPresenter>(), ToastView {

    /**
     * Renders the about-us rich text into mTvContent, then shows the content.
     */
    override fun showAbout(about: String) {
        findViewById<XRichText>(R.id.mTvContent).text(about)

        stateView?.showContent()
    }


    override fun createPresenter(): AboutUsPresenter {
        return AboutUsPresenter().apply {
            // The activity is passed as both arguments of attachView().
            attachView(this@AboutUsActivity, this@AboutUsActivity)
        }
    }

    /**
     * The state view's loading and content states apply to the mLlContent layout.
     */
    override fun getStateContentView(): View = findViewById(R.id.mLlContent)

    /**
     * Nothing to set up here, because createPresenter() already attached the view.
     */
    override fun initPresenter() {

    }

    override fun initData() {
        stateView?.showLoading()
        presenter.loadAboutUs()
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                // Unlike initData(), a retry does not call showLoading() before it reloads.
                presenter.loadAboutUs()
            }
        })

    }

    override fun getLayoutId() = R.layout.activity_about_us

    override fun getTitleResId() = R.string.title_about_us

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun hasStateView() = true

    override fun getTopBarLayoutId() = R.layout.layout_top_bar
}
