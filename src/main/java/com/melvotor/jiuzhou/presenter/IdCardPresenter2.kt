/*
 * Uploads ID-card photos and checks them against the entered details for AvatarView. Both upload
 * methods send the file at the given path as a part named upfile through the same uploadFile
 * request. They differ only in the view callback: the primary result goes to showUploadedAvatar
 * and the secondary to showUploadedImage. Verification forwards the caller's map unchanged.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.AvatarView
import java.io.File

class IdCardPresenter2 : BasePresenter<AvatarView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 上传文件
     */
    fun uploadPrimaryPhoto(path: String) {
        // File(path) only wraps the path; nothing here checks that the file exists.
        val file = File(path)
        val part = buildFilePart(file, "upfile")
        subscribe(api.uploadFile(part), object : BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                view.showUploadedAvatar(t)
            }
        })
    }

    /**
     * 上传文件
     */
    fun uploadSecondaryPhoto(path: String) {
        val file = File(path)
        val part = buildFilePart(file, "upfile")
        subscribe(api.uploadFile(part), object : BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                view.showUploadedImage(t)
            }
        })
    }

    /**
     * 校验身份证照片
     */
    fun verifyIdCardPhoto(map: HashMap<String, Any>) {
        subscribe(api.verifyIDCardPhoto(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onPhotoCleared()
            }

            // Every verification failure shows the same fixed message, and e.msg and e.code are
            // dropped.
            override fun isErrorHandled(e: BaseException): Boolean {
                view.showPhotoError("身份证校验失败,请详细检查信息是否和图片内容一致")
                return true
            }
        })
    }
}
