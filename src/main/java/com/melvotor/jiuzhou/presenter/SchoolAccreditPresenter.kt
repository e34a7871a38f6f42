/*
 * Handles school accreditation through AppApi: registering a school, uploading images and
 * recommitting the accreditation, with each success reported to an UploadView method. Request maps
 * arrive ready-built from the caller and are only converted to a body here. Uploads wrap the file
 * at the given path as the multipart part named upfile.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.UploadView
import java.io.File

class SchoolAccreditPresenter: BasePresenter<UploadView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun registerSchool(map: HashMap<String, Any>) {
        val body = toRequestBody(map)
        // The List<String> the server returns on registration is not used; only the success signal
        // reaches the view.
        subscribe(api.schoolRegister(body), object: BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onSchoolRegistered()
            }
        })
    }

    /**
     * Reports through onAvatarUploaded. uploadPicture sends the identical request, so the caller
     * chooses between them by which view method should receive the result.
     */
    fun uploadPhoto(path: String) {
        val file = File(path)
        val body = buildFilePart(file, "upfile")
        subscribe(api.uploadFile(body), object: BaseSubscriber<UploadFileResult>(view){
            override fun onSuccess(t: UploadFileResult) {
                view.onAvatarUploaded(t)
            }
        })
    }

    /**
     * Same upload as uploadPhoto, but the result goes to onPhotoUploaded instead.
     */
    fun uploadPicture(path: String) {
        val file = File(path)
        val body = buildFilePart(file, "upfile")
        subscribe(api.uploadFile(body), object: BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                view.onPhotoUploaded(t)
            }
        })
    }

    fun commitAccredit(map: HashMap<String, Any>) {
        val body = toRequestBody(map)
        subscribe(api.recommitSchoolAccredit(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onAccreditRecommitted()
            }
        })
    }
}
