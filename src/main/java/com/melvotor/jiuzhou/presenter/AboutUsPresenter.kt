/*
 * Loads the about-us text with AppApi.aboutUs() and passes entity.about to the view's showAbout.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AboutUsEntity
import com.melvotor.jiuzhou.presenter.view.ToastView

class AboutUsPresenter : BasePresenter<ToastView>() {
    /**
     * The service object is created once per presenter from the shared factory's 60-second client.
     */
    private val appApi  = RetrofitFactory.getInstance().create(AppApi::class.java)
    fun loadAboutUs() {
        subscribe(appApi.aboutUs(), object : BaseSubscriber<AboutUsEntity>(view){
            override fun onSuccess(entity: AboutUsEntity) {
                view.showAbout(entity.about)
            }

        })
    }
}
