/*
 * Supports a teacher's live-course setup: loading accreditation categories, creating a live
 * course, adding a chapter and uploading two kinds of image. The create and chapter calls take
 * caller-built maps. The two image uploads share uploadImage and differ only by a type tag, which
 * the success callback uses to choose the view method.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.presenter.view.TeacherAccreditView
import java.io.File

class TeacherAccreditPresenter: BasePresenter<TeacherAccreditView>() {

    /**
     * Tags that tell uploadImage's callback which upload finished. They are compared by value, so
     * any other int passed to uploadImage results in no view call.
     */
    val firstType = 1
    val secondType = 2

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadTeacherAccredit() {
        subscribe(api.getTeacherAccredit(), object: BaseSubscriber<TeacherAccredit>(view) {
            override fun onSuccess(t: TeacherAccredit) {
                // Only the currency_category part of the response reaches the view; the rest is
                // dropped.
                view.showCurrencyCategories(t.currency_category)
            }
        })
    }

    fun createLiveCourse(map: HashMap<String, Any>) {
        val body = toRequestBody(map)
        subscribe(api.createLiveCourse(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onLiveCourseCreated()
            }
        })
    }

    fun addChapter(map: HashMap<String, Any>) {
        val body = toRequestBody(map)
        subscribe(api.addLiveChapter(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onLiveChapterAdded()
            }
        })
    }

    fun uploadFirstImage(path: String) {
        uploadImage(path, firstType)
    }

    fun uploadSecondImage(path: String) {
        uploadImage(path, secondType)
    }

    fun uploadImage(path: String, type: Int) {
        val file = File(path)
        val body = buildFilePart(file, "upfile")
        subscribe(api.uploadFile(body), object: BaseSubscriber<UploadFileResult>(view) {
            override fun onSuccess(t: UploadFileResult) {
                // type is captured when the upload starts, so two uploads in flight each report to
                // their own view method. Both methods receive only the attach_id.
                if (type == firstType) {
                    view.showAccreditError(t.attach_id)
                } else if (type == secondType) {
                    view.showAccreditStatus(t.attach_id)
                }
            }
        })
    }

}
