/*
 * Posts one study time record per call for a StudyRecordView and tells the view only when the
 * upload succeeds.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.presenter.view.StudyRecordView

/**
 * 学习记录
 */
class StudyRecordPresenter2 : BasePresenter<StudyRecordView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)


    fun uploadStudyRecord(courseId: Int, catalogId: Int, studyTime: Int) {
        // Keys differ from the argument names: catalogId goes out as sid, courseId as vid,
        // studyTime as time.
        val param = HashMap<String, Any>()
        param["sid"] = catalogId
        param["vid"] = courseId
        param["time"] = studyTime

        subscribe(api.uploadStudyRecord(toRequestBody(param)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onStudyRecordUploaded()
            }

            // Failures are marked handled without any view call, so a failed upload stays silent.
            override fun isErrorHandled(e: BaseException): Boolean {
                return true
            }
        })
    }

    fun validatePath(path: String) {
        // Does nothing with the path.
    }
}
