/*
 * Only signal is a successful study record upload; StudyRecordPresenter2 reports no failure here.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

interface StudyRecordView : BaseView {
    fun onStudyRecordUploaded()
}
