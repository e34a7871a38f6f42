/*
 * Covers a profile flow that sends and checks a verification code, loads and saves a User, shows
 * school and class lists, and reports errors with a numeric code.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.User

interface ProfileView : BaseView {
    fun showErrorCode(code: Int, msg: String)
    fun onVerificationCodeSent()
    fun onVerificationCodeVerified()
    fun showUser(user: User)
    fun showSavedUser(user: User)
    fun showSchools(schools: List<School>)
    fun showClasses(classes: List<SchoolClass>)
    fun onProfileSaved()
}
