/*
 * Fetches the certificate list for a CertificateView and sends a certificate request for a given
 * id. Both calls go through the inherited subscribe with a BaseSubscriber bound to the view.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.Certificate
import com.melvotor.jiuzhou.presenter.view.CertificateView

class CertificatePresenter2 : BasePresenter<CertificateView>() {
    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadCertificateList() {
        subscribe(api.getCertificateList(), object : BaseSubscriber<List<Certificate>>(view) {
            override fun onSuccess(certificateList: List<Certificate>) {
                view.showCertificates(certificateList)
            }
        })
    }

    fun requestCertificate(id: Int) {
        // The response is typed Any and its content is ignored; a successful call alone triggers
        // showEmptyCertificates on the view.
        subscribe(api.requestCertificate(id), object : BaseSubscriber<Any>(view) {
            override fun onSuccess(t: Any) {
                view.showEmptyCertificates()
            }
        })
    }
}
