/*
 * Drives a course detail screen: the CourseDetail, its catalog and later catalog updates, an
 * integer progress, face verification and course completion notices, plus separate error and
 * warning texts.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.model.entity.CourseDetail

interface CourseDetailView : BaseView {
    fun showCourseDetail(detail: CourseDetail)
    fun showCourseCatalog(catalog: List<CourseCatalog>)
    fun showCatalogUpdate(catalogs: List<CourseCatalog>)
    fun showCourseError(msg: String)
    fun onFaceVerified()
    fun onCourseFinished()
    fun showProgress(progress: Int)
    fun showWarning(msg: String)
}
