/*
 * Handles the teacher accreditation form for AccreditSaveView: loading existing accreditation
 * data, uploading supporting files, and submitting either a first or a repeated application. Both
 * submissions send the caller's map as the request body without adding keys, and differ in
 * endpoint and view callback. No call overrides isErrorHandled, so every failure takes
 * BaseSubscriber's default path.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.AccreditSaveView
import java.io.File

class TeacherAccreditPresenter2 : BasePresenter<AccreditSaveView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 加载老师认证信息
     */
    fun loadTeacherAccredit() {
        subscribe(api.getTeacherAccredit(), object : BaseSubscriber<TeacherAccredit>(view) {
            override fun onSuccess(t: TeacherAccredit) {
                // Unlike SkillCoursePresenter, this passes the whole TeacherAccredit on without
                // filtering its categories.
                view.showTeacherAccredit(t)
            }
        })
    }

    /**
     * 老师认证
     */
    fun registerTeacher(map: HashMap<String, Any>) {
        // Success ignores the returned list and only reports the registration.
        // recommitTeacherAccredit calls showSaveSuccess instead.
        subscribe(api.teacherRegister(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onTeacherRegistered()
            }
        })
    }

    /**
     * 老师再次认证
     */
    fun recommitTeacherAccredit(map: HashMap<String, Any>) {
        subscribe(api.recommitTeacherAccedit(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.showSaveSuccess()
            }
        })
    }

    /**
     * 文件上传
     */
    fun uploadFile(path: String) {
        // The file part is named upfile, the same name IdCardPresenter2 uses for its uploads.
        val part = buildFilePart(File(path), "upfile")
        subscribe(api.uploadFile(part), object : BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                view.showUploadedFile(t)
            }
        })
    }
}
