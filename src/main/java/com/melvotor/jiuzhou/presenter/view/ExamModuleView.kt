/*
 * Adds one callback that receives the list of ExamMoudle entries to show.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.ExamMoudle

interface ExamModuleView : BaseView {
    fun showExamModules(modules: List<ExamMoudle>)
}
