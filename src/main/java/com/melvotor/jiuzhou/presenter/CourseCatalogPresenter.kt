/*
 * Loads course catalogs in two forms. The on-demand list goes straight to the view. The live
 * catalog has the response's config user id copied onto each item before it is displayed.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.model.entity.LiveCourseCatalogEntity
import com.melvotor.jiuzhou.presenter.view.CatalogView

class CourseCatalogPresenter : BasePresenter<CatalogView>() {
    private val appApi  = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun getDemandCatalog(courseId:String) {
        subscribe(appApi.getDemandCatalogList(courseId), object : BaseSubscriber<List<CourseCatalog>>(view){
            override fun onSuccess(catalogList: List<CourseCatalog>) {
                view.showCatalogPage(catalogList)
            }
        })
    }


    fun getLiveCatalog(courseId:String) {
        subscribe(appApi.getLiveCatalogList(courseId), object : BaseSubscriber<LiveCourseCatalogEntity>(view){
            override fun onSuccess(entity: LiveCourseCatalogEntity) {
                // Every live item receives the same config.user_id value, and an empty live list
                // is shown as empty.
                val ccLiveUserId = entity.config.user_id
                val catalog = entity.live
                for (item in catalog) {
                    item.ccLiveUserId = ccLiveUserId
                }
                view.showCatalog(catalog)
            }
        })
    }
}
