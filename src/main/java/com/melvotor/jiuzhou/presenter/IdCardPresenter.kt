/*
 * Requests ID card info with getIDCardInfo() and shows the returned IDCard in the view; no error
 * override, so the view is called only on success.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.IDCard
import com.melvotor.jiuzhou.presenter.view.IdCardView

class IdCardPresenter : BasePresenter<IdCardView>() {
    private val appApi  = RetrofitFactory.getInstance().create(AppApi::class.java)
    fun loadIdCardInfo() {
        subscribe(appApi.getIDCardInfo(), object : BaseSubscriber<IDCard>(view){
            override fun onSuccess(idCard: IDCard) {
                view.showIdCard(idCard)
            }

        })
    }
}
