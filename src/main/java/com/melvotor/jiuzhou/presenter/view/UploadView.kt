package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.UploadFileResult

/**
 * The registration and the recommit are reported apart from the two uploads.
 */
interface UploadView : BaseView {
    fun onSchoolRegistered()
    fun onAvatarUploaded(result: UploadFileResult)
    fun onAccreditRecommitted()
    fun onPhotoUploaded(result: UploadFileResult)
}
