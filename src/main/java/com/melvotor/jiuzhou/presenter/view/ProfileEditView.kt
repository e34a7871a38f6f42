/*
 * Fed by ProfilePresenter: school and class lists, PersonalInfo, save and album notices, and the
 * upload's attach_id with a URL built on BASE_SERVER_URL. It also takes errors from the
 * school-list load.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass

interface ProfileEditView : BaseView {
    fun showSchools(schools: List<School>)
    fun showClasses(classes: List<SchoolClass>)
    fun showPersonalInfo(personalInfo: PersonalInfo)
    fun onInfoSaved()
    fun showUploadedPhoto(authId: Int, url: String)
    fun showAlbumAdded()
    fun showError(msg: String)
}
