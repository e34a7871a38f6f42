package com.melvotor.baselib.common

import android.webkit.MimeTypeMap
import c.f.a.a_2
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.ext.execute
import com.melvotor.baselib.model.BaseResp
import com.melvotor.baselib.mvp.view.BaseView
import com.trello.rxlifecycle.b_2
import okhttp3.a0
import okhttp3.v
import okhttp3.w
import rx.c_2
import java.io.File
import java.util.Locale

abstract class BasePresenter<V : BaseView> {
    lateinit var mView: V
    lateinit var mLifecycleProvider: b_2<*>

    fun getView(): V {
        return mView
    }

    /**
     * Must be called before subscribe, or the lateinit fields throw.
     */
    fun attachView(view: V, lifecycleProvider: b_2<*>) {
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
    fun toRequestBody(map: HashMap<String, Any>): a0 {
        val gson = com.google.gson.e_2()
        val toJson = gson.s(map)
        // The map is sent as JSON with content type application/json.
        return a0.d(v.c("application/json"), toJson)
    }

    fun <T> subscribe(observable: c_2<BaseResp<T>>, subscriber: BaseSubscriber<T>) {
        observable.execute(subscriber, mLifecycleProvider)
    }

    /**
     * 构建文件part
     * @param file 上传的文件对象
     * @param formDataName 表单部分的参数名称
     */

    fun buildFilePart(file: File, formDataName: String): w.b_2 {
        // Splits at the first dot, so "a.jpg" gives "jpg" and "a.tar.gz" gives "tar.gz". With no
        // dot, -1 + 1 = 0 and the whole name is used.
        val type = file.name.indexOf(".") + 1
        val extension = file.name.substring(type)
        //从文件名后缀名获取MimeType
        val mimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))

        a_2.d("mimeType : $mimeType")
        val requestFile = a0.c(v.c(mimeType), file)
        return w.b_2.c(formDataName, file.name, requestFile)
    }
}
