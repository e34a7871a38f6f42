/*
 * Fetches accredit details with one request and hands the parsed AccreditInfo to
 * AccreditDetailView through showAccreditDetail. There is no isErrorHandled override, so failures
 * take BaseSubscriber's default path.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AccreditInfo
import com.melvotor.jiuzhou.presenter.view.AccreditDetailView

class AccreditInfoPresenter2 : BasePresenter<AccreditDetailView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 认证信息
     */
    fun loadAccreditInfo() {
        // The argument 3 is fixed, so callers cannot ask for another value.
        subscribe(api.getAccreditInfo(3), object : BaseSubscriber<AccreditInfo>(view) {
            override fun onSuccess(t: AccreditInfo) {
                view.showAccreditDetail(t)
            }
        })
    }
}
