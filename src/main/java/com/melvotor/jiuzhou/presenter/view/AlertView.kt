/*
 * Reports a text alert, a face verification and an uploaded study record.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

interface AlertView : BaseView {
    fun showAlert(msg: String)
    fun onFaceVerified()
    fun onStudyRecordUploaded()
}
