/*
 * Drives a password reset in two calls. The first requests a verification code for a phone number,
 * and the second sends the phone, the new password and that code. Each call reports success
 * through its own view method.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.presenter.view.LoadingView

class PasswordPresenter : BasePresenter<LoadingView>() {
    private val appApi = RetrofitFactory.getInstance().create(AppApi::class.java)
    /**
     * Sends only the phone number. The response body is ignored, and onVerificationCodeSent
     * follows a successful request.
     */
    fun requestResetVerificationCode(phone:String) {
        subscribe(appApi.getResetPasswordVerificationCode(phone), object : BaseSubscriber<Any>(view){
            override fun onSuccess(t: Any) {
                view.onVerificationCodeSent()
            }

        })
    }

    fun resetPassword(phone: String, password:String, code:String) {
        val request = hashMapOf<String,Any>()
        request["phone"] = phone
        request["pwd"] = password
        request["code"] = code
        // The keys "phone", "pwd" and "code" are the request body's field names. Only success
        // calls onPasswordReset().
        subscribe(appApi.resetPassword(toRequestBody(request)), object : BaseSubscriber<Any>(view){
            override fun onSuccess(t: Any) {
                view.onPasswordReset()
            }
        })
    }
}
