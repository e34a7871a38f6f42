/*
 * Extends BaseView with four callbacks: a save confirmation, a loaded TeacherAccredit, an
 * UploadFileResult from an upload, and a registration notice.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult

interface AccreditSaveView : BaseView {
    fun showSaveSuccess()

    fun showTeacherAccredit(teacherAccredit: TeacherAccredit)

    fun showUploadedFile(result: UploadFileResult)
    fun onTeacherRegistered()
}
