/*
 * Drives the school-profile and account screens by sending AppApi requests through the inherited
 * subscribe helper and passing each result to the attached SchoolProfileView. Each method builds
 * its request and hands it to subscribe with a BaseSubscriber bound to the view. That subscriber's
 * onSuccess calls one view callback. Form-style calls collect their fields in a HashMap, which
 * toRequestBody turns into the request body. Only loadSchoolList overrides error handling; the
 * other methods leave errors to BaseSubscriber's default handling.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.presenter.view.SchoolProfileView

class AccountPresenter : BasePresenter<SchoolProfileView>() {
    /**
     * The API proxy is created once per presenter from the shared RetrofitFactory instance and
     * reused by every request in this class.
     */
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)


    fun loadSchoolList() {
        subscribe(api.getSchoolList(), object : BaseSubscriber<List<School>>(view) {
            override fun onSuccess(schoolList: List<School>) {
                view.showSchools(schoolList)
            }

            // The view shows the error message first, and returning true then marks the error as
            // handled for BaseSubscriber.
            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showError(exception.msg)
                return true
            }
        })
    }

    fun loadClassList(id: Int) {
        subscribe(api.getClassList(id), object : BaseSubscriber<List<SchoolClass>>(view) {
            override fun onSuccess(schoolClassList: List<SchoolClass>) {
                view.showClasses(schoolClassList)
            }
        })
    }

    fun sendVerificationCode(phone: String) {
        subscribe(api.getVerificationCode(phone), object : BaseSubscriber<List<String>>(view) {
            // The returned list is ignored and success only reports that the code was sent.
            override fun onSuccess(result: List<String>) {
                view.onVerificationCodeSent()
            }
        })
    }

    /**
     * The keys "uname", "upwd" and "openid" are the field names sent in the body, so renaming them
     * changes what the server receives.
     */
    fun login(phone: String, password: String, openId: String) {
        val map = HashMap<String, Any>()
        map.put("uname", phone)
        map.put("upwd", password)
        map.put("openid", openId)
        subscribe(api.login(toRequestBody(map)), object : BaseSubscriber<User>(view) {
            override fun onSuccess(user: User) {
                view.showUser(user)
            }
        })
    }

    fun verifyVerificationCode(phone: String, code: String) {
        val map = HashMap<String, Any>()
        map.put("login", phone)
        // code.toInt() throws NumberFormatException before any request is sent when the code is
        // not numeric, for example "12a4". A code such as "0123" is sent as 123, so its leading
        // zero is lost.
        map.put("code", code.toInt())
        subscribe(api.verifyVerificationCode(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onVerificationCodeVerified()
            }
        })
    }

    /**
     * schoolIds and classIds go into the body as whole lists under "mhm_ids" and "album_ids". code
     * is converted to Int here as well, with the same NumberFormatException for non-numeric input.
     */
    fun register(phone: String, password: String, code: String, schoolIds: List<Int>, classIds: List<Int>, openId: String) {
        val map = HashMap<String, Any>()
        map.put("login", phone)
        map.put("password", password)
        map.put("code", code.toInt())
        map.put("mhm_ids", schoolIds)
        map.put("album_ids", classIds)
        map.put("openid", openId)
        subscribe(api.register(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onSaved()
            }
        })
    }
}
