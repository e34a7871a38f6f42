/*
 * Supports publishing on-demand courses for an AccreditCategoryView: it loads course categories,
 * creates a course, adds chapters and uploads files. Attachment, cover and video uploads all share
 * uploadFile. That method posts the file as the "upfile" part and uses a type code to choose which
 * view callback receives the returned attach_id. Course and chapter fields arrive as maps built by
 * the caller and go to toRequestBody unchanged.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.AccreditCategoryView
import java.io.File

class CoursePublishPresenter : BasePresenter<AccreditCategoryView>() {
    /**
     * These three codes are compared in uploadFile's when. They must stay distinct, or a result
     * would be routed to the first callback that matches.
     */
    val typeAttachment: Int = 1
    val typeCover: Int = 2
    val typeVideo: Int = 3

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    // 课程类别
    fun loadTeacherAccredit() {
        subscribe(api.getTeacherAccredit(), object : BaseSubscriber<TeacherAccredit>(view) {
            override fun onSuccess(teacherAccredit: TeacherAccredit) {
                // Only the currency_category part of the accreditation result is passed to the
                // view as the category list.
                view.showCategories(teacherAccredit.currency_category)
            }
        })
    }

    // 创建课程
    fun createDemandCourse(map: HashMap<String, Any>) {
        subscribe(api.createDemandCourse(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onCourseCreated()
            }
        })
    }

    // 添加章节
    fun addDemandChapter(map: HashMap<String, Any>) {
        subscribe(api.addDemandChapter(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onChapterAdded()
            }
        })
    }

    fun uploadAttachment(path: String) {
        uploadFile(path, typeAttachment)
    }

    fun uploadCover(path: String) {
        uploadFile(path, typeCover)
    }

    fun uploadVideo(path: String) {
        uploadFile(path, typeVideo)
    }

    /**
     * The subscriber captures type so the result can be routed after the upload finishes. A type
     * other than 1, 2 or 3 still uploads the file but notifies no view callback.
     */
    fun uploadFile(path: String, type: Int) {
        subscribe(api.uploadFile(buildFilePart(File(path), "upfile")), object : BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(uploadFileResult: UploadFileResult) {
                when (type) {
                    typeAttachment -> view.onAttachmentUploaded(uploadFileResult.attach_id)
                    typeCover -> view.onCoverUploaded(uploadFileResult.attach_id)
                    typeVideo -> view.onVideoUploaded(uploadFileResult.attach_id)
                }
            }
        })
    }
}
