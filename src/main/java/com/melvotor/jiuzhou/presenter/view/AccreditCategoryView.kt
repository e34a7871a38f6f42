package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.TeacherAccredit

/**
 * Each of the three uploads, the new course and the added chapter has its own callback.
 */
interface AccreditCategoryView : BaseView {
    fun showCategories(categories: List<TeacherAccredit.CurrencyCategory>)
    fun onChapterAdded()
    fun onVideoUploaded(videoId: Int)
    fun onCourseCreated()
    fun onCoverUploaded(coverId: Int)
    fun onAttachmentUploaded(attachId: Int)
}
