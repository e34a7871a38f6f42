/*
 * Shows PersonalInfo, a general message, and two distinct error texts: one for the info, one for
 * the name.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.PersonalInfo

interface PersonalInfoView : BaseView {
    fun showInfoError(msg: String)
    fun showPersonalInfo(data: PersonalInfo)
    fun showMessage(msg: String)
    fun showNameError(msg: String)
}
