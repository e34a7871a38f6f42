/*
 * Shows a list of Certificate items, with a separate no-argument callback for the empty case.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.Certificate

interface CertificateView : BaseView {
    fun showCertificates(certificates: List<Certificate>)
    fun showEmptyCertificates()
}
