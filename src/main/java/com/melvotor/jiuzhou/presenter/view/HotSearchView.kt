/*
 * Adds one callback that receives a list of HotSearch entries.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.HotSearch

interface HotSearchView : BaseView {
    fun showHotSearches(searches: List<HotSearch>)
}
