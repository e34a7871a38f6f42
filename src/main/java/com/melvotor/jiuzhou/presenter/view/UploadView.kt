package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.UploadFileResult

/**
 * Progress and dialog hiding are separate from the two upload result callbacks.
 */
interface UploadView : BaseView {
    fun showUploadProgress()
    fun onAvatarUploaded(result: UploadFileResult)
    fun hideUploadDialog()
    fun onPhotoUploaded(result: UploadFileResult)
}
