/*
 * School and class lists, a verification code sent and then checked, a User to show, a saved
 * notice, and a plain error message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.User

interface SchoolProfileView: BaseView {
    fun showSchools(schools: List<School>)
    fun showClasses(classes: List<SchoolClass>)
    fun onVerificationCodeVerified()
    fun showUser(user: User)
    fun onSaved()
    fun onVerificationCodeSent()
    fun showError(msg: String)
}
