/*
 * Backs a profile edit screen through one AppApi from the shared RetrofitFactory. It loads
 * schools, a school's classes and the user's info, saves edited info, uploads a photo and adds an
 * album entry. Each success goes to a matching ProfileEditView callback. Only the school list
 * overrides error handling, so other failures are left to BaseSubscriber.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.ProfileEditView
import java.io.File

class ProfilePresenter : BasePresenter<ProfileEditView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadSchoolList() {
        subscribe(api.getSchoolList(), object : BaseSubscriber<List<School>>(view) {
            override fun onSuccess(t: List<School>) {
                view.showSchools(t)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                view.showError(e.msg)
                return true
            }
        })
    }

    fun loadClassList(schoolId: Int) {
        subscribe(api.getClassList(schoolId), object : BaseSubscriber<List<SchoolClass>>(view) {
            override fun onSuccess(t: List<SchoolClass>) {
                view.showClasses(t)
            }
        })
    }

    fun loadPersonalInfo() {
        subscribe(api.getPersonalInfo(), object : BaseSubscriber<PersonalInfo>(view) {
            override fun onSuccess(t: PersonalInfo) {
                view.showPersonalInfo(t)
            }
        })
    }

    /**
     * The map goes to toRequestBody unchanged; the success payload is typed Any and ignored.
     */
    fun savePersonalInfo(map: HashMap<String, Any>) {
        subscribe(api.savePersonalInfo(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onInfoSaved()
            }
        })
    }

    fun uploadPhoto(path: String) {
        subscribe(api.uploadFile(buildFilePart(File(path), "upfile")), object : BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                // The URL is the base server URL, then data/upload/, then the returned src: src
                // a.png ends the URL with data/upload/a.png. attach_id is passed beside it
                // unchanged.
                view.showUploadedPhoto(t.attach_id, ApiConstant.BASE_SERVER_URL + "data/upload/" + t.src)
            }
        })
    }

    /**
     * Unlike savePersonalInfo, this sends a plain string map to addClass with no toRequestBody
     * step, so vid is turned into text and vtype is fixed.
     */
    fun addToAlbum(vid: Int) {
        val args = HashMap<String, String>()
        args["vid"] = vid.toString()
        args["vtype"] = "zy_album"

        subscribe(api.addClass(args), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.showAlbumAdded()
            }
        })
    }
}
