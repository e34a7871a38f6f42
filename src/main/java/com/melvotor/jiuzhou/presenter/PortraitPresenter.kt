/*
 * Sends a photo file as a multipart upload and, in a separate call, a portrait id, reporting each
 * outcome to a PortraitView through an AppApi from the shared RetrofitFactory.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.PortraitView
import java.io.File

class PortraitPresenter : BasePresenter<PortraitView>() {

    private val api = RetrofitFactory.getInstance()
            .create(AppApi::class.java)

    fun uploadFile(filePath: String) {
        // The file goes under the part name upfile, the same name ProfilePresenter uses for its
        // uploads.
        subscribe(api.uploadFile(buildFilePart(File(filePath), "upfile")),
                object : BaseSubscriber<UploadFileResult>(view) {
                    override fun onSuccess(t: UploadFileResult) {
                        view.showUploadedPortrait(t)
                    }
                })
    }

    fun uploadPortrait(portraitId: Int) {
        val params = HashMap<String, Any>()
        params["portrait_id"] = portraitId

        subscribe(api.uploadPortraitPhoto(toRequestBody(params)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onPortraitSaved()
            }

            // Every failure, whatever its code, shows the same fixed message and is marked
            // handled.
            override fun isErrorHandled(e: BaseException): Boolean {
                view.showPortraitError("检测不到人像信息,请重新拍照")
                return true
            }
        })
    }
}
