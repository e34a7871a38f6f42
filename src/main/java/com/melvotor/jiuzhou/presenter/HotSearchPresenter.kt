/*
 * Fetches the hot search entries and passes the list as received to showHotSearches. The presenter
 * holds only its AppApi proxy, so each call issues a fresh request.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.HotSearch
import com.melvotor.jiuzhou.presenter.view.HotSearchView

class HotSearchPresenter: BasePresenter<HotSearchView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadHotSearch() {
        subscribe(api.getHotSearchList(), object: BaseSubscriber<List<HotSearch>>(view) {
            override fun onSuccess(t: List<HotSearch>) {
                view.showHotSearches(t)
            }
        })
    }
}
