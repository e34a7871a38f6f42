/*
 * Hands back two kinds of UploadFileResult, avatar and image, plus a photo-cleared notice and an
 * error text.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.UploadFileResult

interface AvatarView : BaseView {
    fun showUploadedAvatar(result: UploadFileResult)
    fun showUploadedImage(result: UploadFileResult)
    fun onPhotoCleared()
    fun showPhotoError(msg: String)
}
