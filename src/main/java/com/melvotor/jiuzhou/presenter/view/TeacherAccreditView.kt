/*
 * Shows CurrencyCategory lists, an integer accredit status, an error given only as a code, and
 * notices for a created live course and an added live chapter.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.TeacherAccredit

interface TeacherAccreditView : BaseView {
    fun showCurrencyCategories(categories: List<TeacherAccredit.CurrencyCategory>)
    fun onLiveCourseCreated()
    fun showAccreditError(code: Int)
    fun showAccreditStatus(status: Int)
    fun onLiveChapterAdded()
}
