/*
 * Loads a teacher's accreditation status and personal information for a PersonalInfoView. Each
 * method subscribes to one AppApi call and passes the result to the view on success. Each request
 * reports its errors through its own view method and returns true to mark them handled, so the two
 * requests report failures separately.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.AcceditStatus
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.presenter.view.PersonalInfoView

/**
 * 老师认证
 */
class AccreditPresenter : BasePresenter<PersonalInfoView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    fun loadAccreditStatus(id: Int) {
        // Only the verified_status field of the result reaches the view, through showMessage.
        // Failures go to showNameError.
        subscribe(api.getAccreditStatus(id), object : BaseSubscriber<AcceditStatus>(view) {
            override fun onSuccess(acceditStatus: AcceditStatus) {
                view.showMessage(acceditStatus.verified_status)
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showNameError(exception.msg)
                return true
            }
        })

    }

    fun loadPersonalInfo() {
        subscribe(api.getPersonalInfo(), object : BaseSubscriber<PersonalInfo>(view) {
            override fun onSuccess(personCenterEntity: PersonalInfo) {
                view.showPersonalInfo(personCenterEntity)
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showInfoError(exception.msg)
                return true
            }
        })
    }
}
