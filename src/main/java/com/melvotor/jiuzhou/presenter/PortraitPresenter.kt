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

    /**
     * Uploading the file and saving the portrait are separate calls. uploadPortrait sends only an
     * id, as "portrait_id".
     */
    fun uploadFile(filePath: String) {
        subscribe(api.uploadFile(File(filePath).buildFilePart("upfile")),
                object : BaseSubscriber<UploadFileResult>(getView()) {
                    override fun onSuccess(t: UploadFileResult) {
                        getView().showUploadedPortrait(t)
                    }
                })
    }

    fun uploadPortrait(portraitId: Int) {
        val params = HashMap<String, Any>()
        params["portrait_id"] = portraitId

        subscribe(api.uploadPortraitPhoto(params.toRequestBody()), object : BaseSubscriber<List<String>>(getView()) {
            // The returned list is ignored. Only success is reported to the view.
            override fun onSuccess(t: List<String>) {
                getView().onPortraitSaved()
            }

            // Every failure shows the same fixed text, whatever e.code or e.msg says.
            override fun isErrorHandled(e: BaseException): Boolean {
                getView().showPortraitError("检测不到人像信息,请重新拍照")
                return true
            }
        })
    }
}
