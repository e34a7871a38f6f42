/*
 * Builds one app-wide Retrofit setup that presenters use to turn API interfaces into service
 * objects. Both Retrofit instances come from one builder with the server base URL, a Gson
 * converter and an RxJava call adapter, and they differ only in their OkHttp timeouts. Every call
 * first passes the header interceptor and then the log interceptor. The log interceptor times the
 * call, reads the whole body, checks it for the expired-token code and hands back a rebuilt
 * response. create() serves from the 60-second instance.
 */
package com.melvotor.jiuzhou.api

import android.content.Intent
import android.util.Log
import core.logging.util.Logger
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.util.GsonProvider
import com.melvotor.jiuzhou.util.UserSession
import java.util.concurrent.TimeUnit
import me.jessyan.progressmanager.ProgressManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so the only instance comes from the lazy companion property, and
 * both clients are built once on the first getInstance().
 */
class RetrofitFactory private constructor() {

    private val retrofit:Retrofit
    /**
     * Same base URL and converters as retrofit, but with 3-second read, connect and write
     * timeouts.
     */
    private val checkUpdateRetrofit: Retrofit

    /**
     * The token is read from UserSession on each request, so a login or logout applies to the next
     * call without rebuilding the client. Referer is the base URL minus its last character: a base
     * ending in "api/" gives "api". An empty base URL would make substring throw.
     */
    private val interceptor = object  : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response{
            return chain.proceed((chain.request().newBuilder())
                    .addHeader("Content_Type", "application/json")
                    .addHeader("Authorization", "Bearer ${UserSession.getAccessToken()}")
                    .addHeader("Referer", ApiConstant.BASE_SERVER_URL.substring(0, ApiConstant.BASE_SERVER_URL.length - 1))
                    .addHeader("charset", "UTF-8")
                    .build())
        }
    }

    private val logInterceptor = object  : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response{
            val request = chain.request()
            val startTime = System.currentTimeMillis()
            // Only the network call sits between the two timestamps, so the logged duration in
            // milliseconds leaves out the logging and the token check below.
            val response = chain.proceed(request)
            val endTime = System.currentTimeMillis()
            val duration = endTime - startTime
            val mediaType  = response.body()?.contentType()
            // string() consumes the body stream, which can be read only once, so the response has
            // to be rebuilt from this text before it is returned.
            val content = response.body()?.string()
            Logger.i(TAG,"----------Request Start----------------")

            Logger.i(TAG, String.format("| Request: method：[%s] url：[%s]",
                    request.method(), request.url().newBuilder().query(null).build()))
            Logger.i(TAG, "| Response: code：[" + response.code() + "]")
            // Runs on every response that has a body, whatever its status code.
            content?.let { dealTokenOutDate(it) }
            Log.e(TAG,"----------Request End:" + duration + "毫秒----------")
            // Wraps the text that was already read with its original content type, so the Gson
            // converter downstream can still parse it.
            return response.newBuilder().body(ResponseBody.create(mediaType, content)).build()
        }
    }

    init {
        val factory = Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.createGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        // client() replaces the builder's client before each build(), so the two Retrofit objects
        // end up with different clients.
        retrofit = factory.client(initClient(60,60,60))
                .build()

        checkUpdateRetrofit = factory.client(initClient(3,3,3))
                .build()
    }


    // code "00001": the token has expired, so log out and open the login screen
    private fun dealTokenOutDate(content:String) {
        try {
            val jsonObject = JSONObject(content)
            if (jsonObject.has("code")){
                // optString gives the value's text, so only a value whose text is exactly "00001"
                // matches; a numeric 1 reads as "1" and does not match.
                if(jsonObject.optString("code") == "00001"){
                    Logger.d("out of date")
                    AppUtils.showToast(AppUtils.getString(R.string.abandon_account))
                    UserSession.logout()
                    val context = AppUtils.getContext()
                    val intent = Intent(context, LoginRegisterActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task
                    // and removes the activities already open.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    val resumedActivity = BaseActivity.topActivity
                    // With no top activity the session is still logged out, but no screen opens.
                    resumedActivity?.startActivity(intent)
                }
            }
        } catch (e: JSONException) {
            // Bodies that are not JSON objects end up here and are only printed.
            e.printStackTrace()
        }
    }

    private fun initClient(readTimeOut:Long, connectTimeOut:Long, writeTimeOut:Long):OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Application interceptors run in the order they are added, so the headers are already set
        // when logInterceptor sees the request.
        ProgressManager.getInstance().with(builder)
                .addInterceptor(interceptor)
                .addInterceptor(logInterceptor)
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .connectTimeout(connectTimeOut, TimeUnit.SECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
        return builder.build()
    }

    fun <T> create(service:Class<T>):T {
        return retrofit.create(service)
    }

    companion object {

        /**
         * Renames the generated getter so it does not clash on the JVM with the explicit
         * getInstance().
         */
        @get:JvmName("instanceValue")
        private val instance:RetrofitFactory by lazy {
            RetrofitFactory()
        }

        fun getInstance() = instance

        val TAG:String = RetrofitFactory::class.java.simpleName
    }


}
