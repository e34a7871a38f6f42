/*
 * Two callbacks take a list of CourseCatalog, one named for the catalog and one for a page of it.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.CourseCatalog

interface CatalogView : BaseView {
    fun showCatalog(catalogs: List<CourseCatalog>)
    fun showCatalogPage(catalogs: List<CourseCatalog>)
}
