package com.melvotor.baselib.common

import android.webkit.MimeTypeMap
import core.logging.util.Logger
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.ext.execute
import com.melvotor.baselib.model.BaseResp
import com.melvotor.baselib.mvp.view.BaseView
import com.trello.rxlifecycle.LifecycleProvider
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Observable
import java.io.File
import java.util.Locale

abstract class BasePresenter<V : BaseView> {
    lateinit var mView: V
    lateinit var mLifecycleProvider: LifecycleProvider<*>

    val view: V
        get() = mView

    /**
     * Must be called before subscribe, or the lateinit fields throw.
     */
    fun attachView(view: V, lifecycleProvider: LifecycleProvider<*>) {
        mView = view
        mLifecycleProvider = lifecycleProvider
    }

    /**
     * toRequestBody
     * eg : HashMap<String,Any> map = new HashMap<>();
     * map.put("from", from);
     * map.put("to", to);
     * map.put("query", query);
     * map.put("transtype", "comprehensive");
     * map.put("simple_means_flag", "3");
     */
    fun toRequestBody(map: HashMap<String, Any>): RequestBody {
        val gson = com.google.gson.Gson()
        val toJson = gson.toJson(map)
        // The map is sent as JSON with content type application/json.
        return RequestBody.create(MediaType.parse("application/json"), toJson)
    }

    fun <T> subscribe(observable: Observable<BaseResp<T>>, subscriber: BaseSubscriber<T>) {
        observable.execute(subscriber, mLifecycleProvider)
    }

    /**
     * 构建文件part
     * @param file 上传的文件对象
     * @param formDataName 表单部分的参数名称
     */

    fun buildFilePart(file: File, formDataName: String): MultipartBody.Part {
        // Splits at the last dot, so "a.jpg" gives "jpg" and "a.b.jpg" gives "jpg". With no
        // dot, -1 + 1 = 0 and the whole name is used.
        val type = file.name.lastIndexOf(".") + 1
        val extension = file.name.substring(type)
        //从文件名后缀名获取MimeType
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))

        Logger.d("mimeType : $mimeType")
        val requestFile = RequestBody.create(MediaType.parse(mimeType), file)
        return MultipartBody.Part.createFormData(formDataName, file.name, requestFile)
    }
}
