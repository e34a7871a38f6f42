package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.TeacherAccredit

/**
 * Status arrives as a numeric code, and an empty list has its own callback.
 */
interface AccreditCategoryView : BaseView {
    fun showCategories(categories: List<TeacherAccredit.CurrencyCategory>)
    fun hideAccreditList()
    fun showStatusCode(code: Int)
    fun showEmptyList()
    fun showProgress(progress: Int)
    fun showCount(count: Int)
}
