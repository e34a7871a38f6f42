/*
 * Uploads a video file directly to Aliyun OSS, then asks the server to run face verification on
 * the stored file; it also reports study progress separately. The upload runs in order. First,
 * uploadVideoFile requests an OSS form config for the file's extension. Next, OssConfigCallback
 * builds a multipart form POST from that config and sends it through a new OkHttpClient. Finally,
 * OssUploadCallback moves the outcome to the UI thread, where a 200 response is parsed for
 * save_path and handed to verifyFace. The loading indicator is shown before the OSS post and
 * hidden on each of its failure paths.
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
import com.melvotor.jiuzhou.presenter.view.AlertView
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

class VideoPresenter2 : BasePresenter<AlertView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun uploadVideo(videoId: String, path: String) {
        uploadVideoFile(videoId, path)
    }

    //上传视频文件
    fun uploadVideoFile(videoId: String, path: String) {
        val videoFile = File(path)
        val name = videoFile.name
        // This takes the extension after the last dot, so "clip.v2.mp4" gives "mp4". A name
        // with no dot gives lastIndexOf -1, so the whole name is used.
        val type = name.substring(videoFile.name.lastIndexOf(".") + 1)
        // The file and videoId are carried into the callback because the upload itself starts only
        // after the config arrives.
        subscribe(api.getAliyunOSSConfig(type), OssConfigCallback(videoFile, videoId, view))
    }

    /**
     * Because the callback and its nested classes are inner, they reach the presenter's view and
     * its verifyFace method.
     */
    inner class OssConfigCallback internal constructor(private val videoFile: File, private val videoId: String, view: BaseView) : BaseSubscriber<AliyunOssConfig>(view) {

        override fun onSuccess(aliyunOssConfig: AliyunOssConfig) {
            val okHttpClient = OkHttpClient()
            val builder = MultipartBody.Builder()
            builder.setType(MultipartBody.FORM)
            // The access id, policy, signature, key and callback all come from the server's
            // config, so this code never builds them itself. The file part is added after them.
            builder.addFormDataPart("OSSAccessKeyId", aliyunOssConfig.accessid)
            builder.addFormDataPart("policy", aliyunOssConfig.policy)
            builder.addFormDataPart("Signature", aliyunOssConfig.signature)
            builder.addFormDataPart("key", aliyunOssConfig.key)
            builder.addFormDataPart("callback", aliyunOssConfig.callback)
            // This asks OSS to answer a successful form upload with status 200, which is the only
            // status UploadResponseRunnable accepts.
            builder.addFormDataPart("success_action_status", "200")
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile)
            builder.addFormDataPart("file", videoFile.name, fileBody)
            val requestBody = builder.build()

            // The POST goes to aliyunOssConfig.host, so the server's config decides where the file
            // is stored.
            val request = Request.Builder().url(aliyunOssConfig.host).post(requestBody).build()
            view.showLoading()
            // enqueue returns at once and the result arrives on an OkHttp worker thread. For that
            // reason, both callbacks post a Runnable through AppUtils.runOnUiThread before they
            // touch the view.
            okHttpClient.newCall(request).enqueue(OssUploadCallback())
        }

        internal inner class OssUploadCallback : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A connection failure hides the loading indicator and shows the generic
                // network_error alert on the UI thread.
                AppUtils.runOnUiThread(UploadFailureRunnable())
            }

            inner class UploadFailureRunnable : Runnable {

                override fun run() {
                    view.hideLoading()
                    view.showAlert(AppUtils.getString(R.string.network_error))
                }
            }

            override fun onResponse(call: Call, response: Response) {
                AppUtils.runOnUiThread(UploadResponseRunnable(response))
            }

            inner class UploadResponseRunnable internal constructor(private val response: Response) : Runnable {
                // Read (string() consumes the body, so only once) and closed where the runnable is
                // made, on OkHttp's thread: the network may not be read on the UI thread.
                private val responseStr = response.use { if (it.code() == 200) it.body()?.string() else null }

                override fun run() {
                    if (response.code() == 200) {
                        val aliyunOssResult = Gson().fromJson(responseStr, AliyunOssResult::class.java)
                        // save_path from the parsed OSS result is the stored file's location, and
                        // verifyFace sends it as face_url.
                        val savePath = aliyunOssResult.data!!.save_path
                        verifyFace(videoId, savePath)
                    } else {
                        // Any status other than 200 gets the same hide-loading and network_error
                        // alert as a connection failure.
                        view.hideLoading()
                        view.showAlert(AppUtils.getString(R.string.network_error))
                    }
                }
            }


        }
    }

    //发起人脸识别并绑定视频
    fun verifyFace(videoId: String, imgUrl: String) {
        val map = HashMap<String, Any>()
        // videoId.toInt() throws NumberFormatException for a non-numeric id before any request is
        // sent.
        map.put("video_id", videoId.toInt())
        map.put("face_url", imgUrl)
        subscribe(api.verifyFace(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onFaceVerified()
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                // A verification error is shown as an alert with the server's message, and
                // returning true marks it as handled.
                view.showAlert(exception.msg)
                return true
            }
        })
    }

    /**
     * @param vid        视频id
     * @param sid        学生id
     * @param time       当前视频的播放进度
     * @param learnTime  播放时长
     */
    fun uploadStudyRecord(vid: Int, sid: Int, time: Int, learnTime: Int) {
        val map = HashMap<String, Any>()
        // Parameters map to body keys directly, except learnTime, which is sent as "learn_time".
        map.put("sid", sid)
        map.put("vid", vid)
        map.put("time", time)
        map.put("learn_time", learnTime)
        subscribe(api.uploadStudyRecord(toRequestBody(map)), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.onStudyRecordUploaded()
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                // Returning true without calling the view means a failed study-record upload is
                // never shown to the user.
                return true
            }
        })
    }
}
