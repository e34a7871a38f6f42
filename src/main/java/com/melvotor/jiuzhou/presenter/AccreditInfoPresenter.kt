/*
 * Fetches accredit info: loadAccreditInfo calls AppApi's getAccreditInfo with a fixed argument of
 * 4 and hands the AccreditInfo directly to showAccreditInfo. Failures get BaseSubscriber's default
 * handling.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AccreditInfo
import com.melvotor.jiuzhou.presenter.view.AccreditInfoView

class AccreditInfoPresenter: BasePresenter<AccreditInfoView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadAccreditInfo() {
        subscribe(api.getAccreditInfo(4), object: BaseSubscriber<AccreditInfo>(view) {
            override fun onSuccess(t: AccreditInfo) {
                view.showAccreditInfo(t)
            }
        })
    }
}
