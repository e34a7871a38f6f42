/*
 * Adds to BaseView one callback that receives a CertificateDetail to display.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.CertificateDetail

interface CertificateDetailView : BaseView {
    fun showCertificateDetail(detail: CertificateDetail)
}
