/*
 * Backs the course detail and video screen: catalogs, course detail, sign-up, study-progress
 * reporting, and a video upload followed by face verification. Most methods send one AppApi
 * request and pass the result to a CourseDetailView method. The upload runs as a chain. First,
 * requestOssAndUpload gets an Aliyun OSS config for the file's suffix. OssConfigCallback then
 * posts the file directly to OSS with OkHttp, and OssUploadCallback moves the outcome to the UI
 * thread. Finally, a successful reply's save_path is passed to verifyFace.
 */
package com.melvotor.jiuzhou.presenter

import com.google.gson.Gson
import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AliyunOssConfig
import com.melvotor.jiuzhou.model.entity.AliyunOssResult
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.model.entity.CourseDetail
import com.melvotor.jiuzhou.model.entity.LiveCourseCatalogEntity
import com.melvotor.jiuzhou.presenter.view.CourseDetailView
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

class VideoPresenter: BasePresenter<CourseDetailView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadLiveCatalog(courseId: String) {
        subscribe(api.getLiveCatalogList(courseId), object : BaseSubscriber<LiveCourseCatalogEntity>(view) {
            override fun onSuccess(t: LiveCourseCatalogEntity) {
                // The response holds one CC live user id in its config. It is copied onto every
                // catalog entry, mutating the list in place, before the list is shown.
                val ccLiveUserId = t.config.user_id
                val list = t.live
                for (c: CourseCatalog in list) {
                    c.ccLiveUserId = ccLiveUserId
                }

                view.showCourseCatalog(list)
            }
        })
    }

    fun loadDemandCatalog(courseId: String) {
        subscribe(api.getDemandCatalogList(courseId), object : BaseSubscriber<List<CourseCatalog>>(view) {
            override fun onSuccess(t: List<CourseCatalog>) {
                view.showCatalogUpdate(t)
            }
        })
    }

    /**
     * courseId must be an integer string, because toInt() throws NumberFormatException before any
     * request is built.
     */
    fun signUpCourse(courseId: String) {
        val map = hashMapOf<String, Any>()
        map["id"] = courseId.toInt()
        val body = toRequestBody(map)
        subscribe(api.signUpCourse(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onCourseFinished()
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showCourseError(throwable.msg)

                return true
            }
        })
    }

    fun loadCourseDetail(courseId: String) {
        subscribe(api.getCourseDetail(courseId), object : BaseSubscriber<CourseDetail>(view) {
            override fun onSuccess(t: CourseDetail) {
                view.showCourseDetail(t)
            }
        })
    }

    /**
     * showProgress(time) runs only after the server accepts the record. A failed write returns
     * true silently, so the view is not told.
     */
    fun uploadStudyRecord(videoId: Int, sectionId: Int, time: Int, learnTime: Int) {
        val map = hashMapOf<String, Any>()
        map["sid"] = sectionId
        map["vid"] = videoId
        map["time"] = time
        map["learn_time"] = learnTime
        val body = toRequestBody(map)
        subscribe(api.uploadStudyRecord(body), object:BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.showProgress(time)
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                // 学习记录写入失败时不需要任何操作
                return true
            }
        })
    }

    fun uploadVideo(videoId: String, path: String) {
        requestOssAndUpload(videoId, path)
    }

    fun requestOssAndUpload(videoId: String, path: String) {
        val file = File(path)
        // Takes the text after the last dot, so movie.mp4 gives mp4. A name with no dot yields the
        // whole name, since lastIndexOf returns -1 and substring starts at 0.
        val suffix = file.name.substring(file.name.lastIndexOf(".")+1)
        subscribe(api.getAliyunOSSConfig(suffix), OssConfigCallback(file, videoId, view))
    }

    /**
     * videoId goes through toInt() and throws on non-numeric text. When called from the upload
     * chain, imgUrl is the OSS save_path.
     */
    fun verifyFace(videoId: String, imgUrl: String) {
        val map = hashMapOf<String, Any>()
        map["video_id"] = videoId.toInt()
        map["face_url"] = imgUrl
        val body = toRequestBody(map)

        subscribe(api.verifyFace(body), object: BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onFaceVerified()
            }

            override fun isErrorHandled(throwable: BaseException): Boolean {
                view.showWarning(throwable.msg)

                return true
            }
        })
    }

    /**
     * Declared inner so that its nested tasks can call the presenter's verifyFace with the
     * captured videoId.
     */
    private inner class OssConfigCallback(private val file: File,private val videoId: String, view: BaseView): BaseSubscriber<AliyunOssConfig>(view) {

        override fun onSuccess(t: AliyunOssConfig) {
            val okHttpClient = OkHttpClient()
            // Builds an OSS browser-style POST form. Access id, policy and signature come from the
            // server config; key names the stored object; callback has OSS notify the server; and
            // success_action_status asks for a 200 reply. OSS expects the file field last.
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("OSSAccessKeyId", t.accessid)
                    .addFormDataPart("policy", t.policy)
                    .addFormDataPart("Signature", t.signature)
                    .addFormDataPart("key", t.key)
                    .addFormDataPart("callback", t.callback)
                    .addFormDataPart("success_action_status","200")
                    .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("multipart/form-data"), file))
                    .build()

            val request = Request.Builder()
                    .url(t.host)
                    .post(requestBody)
                    .build()

            // Loading is shown just before the asynchronous post. enqueue returns immediately, and
            // the result arrives on an OkHttp worker thread.
            view.showLoading()
            okHttpClient.newCall(request).enqueue(OssUploadCallback())
        }

        private inner class OssUploadCallback: Callback {

            /**
             * Both callbacks run on OkHttp's thread, so all view work is posted to the UI thread
             * via AppUtils.runOnUiThread.
             */
            override fun onFailure(call: Call, e: IOException) {
                AppUtils.runOnUiThread(UploadFailureTask())
            }

            override fun onResponse(call: Call, response: Response) {
                AppUtils.runOnUiThread(UploadResponseTask(response))
            }

            private inner class UploadFailureTask : Runnable {
                override fun run() {
                    view.hideLoading()
                    view.showWarning(AppUtils.getString(R.string.video_upload_error))
                }
            }

            private inner class UploadResponseTask(val response: Response): Runnable {
                // Read and closed where the task is made, on OkHttp's thread: the network may not be
                // read on the UI thread.
                private val body = response.use { if (it.code() == 200) it.body()?.string() else null }

                override fun run() {
                    // The body string was already read when the task was built. On status 200,
                    // Gson parses it into AliyunOssResult, and verifyFace then starts a second
                    // request through the presenter.
                    if (response.code() == 200) {
                        val resultInfo = Gson().fromJson<AliyunOssResult>(body, AliyunOssResult::class.java)
                        val savePath = resultInfo.data.save_path

                        // 上传成功后用返回的保存路径进行人脸验证
                        verifyFace(videoId, savePath)
                    } else {
                        // Any status other than 200 is treated like a network failure: loading is
                        // hidden and the same upload-error string is shown.
                        view.hideLoading()
                        view.showWarning(AppUtils.getString(R.string.video_upload_error))
                    }
                }
            }

        }
    }

}
