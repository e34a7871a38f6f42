/*
 * Backs the login and registration flows behind ProfileView: school and class lists to pick from,
 * sending and checking a verification code, password login, registration and wechatLogin. Each
 * method issues one request and reports through its own view callback. Apart from the api field,
 * no state is kept between calls, so the caller decides the order of steps, such as verifying the
 * code before register.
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
import com.melvotor.jiuzhou.presenter.view.ProfileView

class LoginPresenter : BasePresenter<ProfileView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * 学校列表
     */
    fun loadSchoolList() {
        subscribe(api.getSchoolList(), object : BaseSubscriber<List<School>>(view) {
            override fun onSuccess(t: List<School>) {
                view.showSchools(t)
            }

            // Returns true without calling the view, so a failed school list leaves the view
            // unchanged. loadClassList has no override and keeps the default handling.
            override fun isErrorHandled(e: BaseException): Boolean {
                return true
            }
        })
    }

    /**
     * 班级列表
     */
    fun loadClassList(schoolId: Int) {
        subscribe(api.getClassList(schoolId), object : BaseSubscriber<List<SchoolClass>>(view) {
            override fun onSuccess(t: List<SchoolClass>) {
                view.showClasses(t)
            }
        })
    }

    /**
     *发送验证码
     */
    fun sendVerificationCode(phone: String) {
        subscribe(api.getVerificationCode(phone), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                // Success ignores the returned list and only reports that the code was sent.
                view.onVerificationCodeSent()
            }
        })
    }

    /**
     * 登录
     */
    fun login(phone: String, password: String) {
        val map = HashMap<String, Any>()
        // Password login uses the keys uname and upwd, unlike register, which sends login and
        // password.
        map.put("uname", phone)
        map.put("upwd", password)
        subscribe(api.login(toRequestBody(map)), object : BaseSubscriber<User>(view) {
            override fun onSuccess(t: User) {
                // A password login ends in showSavedUser, while wechatLogin ends in showUser.
                view.showSavedUser(t)
            }
        })
    }

    /**
     * 校验验证码
     */
    fun verifyVerificationCode(phone: String, code: String) {
        val map = HashMap<String, Any>()
        map.put("login", phone)
        // code must parse as an Int: "0123" becomes 123, and text such as "12a" throws
        // NumberFormatException before any request is sent.
        map.put("code", code.toInt())
        subscribe(api.verifyVerificationCode(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onVerificationCodeVerified()
            }
        })
    }

    /**
     * 注册
     */
    fun register(phone: String, password: String, code: String,
                 schoolIds: List<Int>, classIds: List<Int>) {
        val map = HashMap<String, Any>()
        map.put("login", phone)
        map.put("password", password)
        // This uses the same Int conversion as verifyVerificationCode. The school and class id
        // lists are sent as lists under mhm_ids and album_ids.
        map.put("code", code.toInt())
        map.put("mhm_ids", schoolIds)
        map.put("album_ids", classIds)
        subscribe(api.register(toRequestBody(map)), object : BaseSubscriber<List<String>>(view) {
            override fun onSuccess(t: List<String>) {
                view.onProfileSaved()
            }
        })
    }

    /**
     * 微信登录
     */
    fun wechatLogin(openId: String) {
        val map = HashMap<String, Any>()
        map.put("openid", openId)
        subscribe(api.wechatLogin(toRequestBody(map)), object : BaseSubscriber<User>(view) {
            override fun onSuccess(t: User) {
                view.showUser(t)
            }

            override fun isErrorHandled(e: BaseException): Boolean {
                // Unlike the other error paths here, the error's code is passed on together with
                // its message.
                view.showErrorCode(e.code, e.msg)
                return true
            }
        })
    }
}
