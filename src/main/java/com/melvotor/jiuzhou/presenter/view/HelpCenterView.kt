/*
 * Shows a list of HelpCenterQuestion items, or an error message instead.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.HelpCenterQuestion

interface HelpCenterView : BaseView {
    fun showQuestions(questions: List<HelpCenterQuestion>)
    fun showQuestionError(msg: String)
}
