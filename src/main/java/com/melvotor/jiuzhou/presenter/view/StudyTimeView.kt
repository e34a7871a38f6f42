/*
 * Adds one callback that receives a StudyTime value to display.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.StudyTime

interface StudyTimeView : BaseView {
    fun showStudyTime(time: StudyTime)
}
