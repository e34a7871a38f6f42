/*
 * Fetches one certificate's detail by exam id through AppApi and hands the result unchanged to the
 * view.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.CertificateDetail
import com.melvotor.jiuzhou.presenter.view.CertificateDetailView

class CertificatePresenter : BasePresenter<CertificateDetailView>(){
    private val appApi = RetrofitFactory.getInstance().create(AppApi::class.java)
    /**
     * exam_id is passed as it is to getCertificateDetail. There is no error override here, and the
     * view is called only on success.
     */
    fun loadCertificateDetail(exam_id:Int) {
        subscribe(appApi.getCertificateDetail(exam_id), object : BaseSubscriber<CertificateDetail>(view){
            override fun onSuccess(certificateDetail: CertificateDetail) {
                view.showCertificateDetail(certificateDetail)
            }

        })
    }
}
