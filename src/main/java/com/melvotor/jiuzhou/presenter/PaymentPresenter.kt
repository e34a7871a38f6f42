/*
 * Asks the server for payment data for a course, using either WeChat Pay or Alipay, and hands the
 * result to a PayView. Both methods send the same body of id, num and a type string. They differ
 * only in the endpoint, the type value and the result type.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.WechatPreOrder
import com.melvotor.jiuzhou.presenter.view.PayView

class PaymentPresenter : BasePresenter<PayView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)


    /**
     * courseId.toInt() throws NumberFormatException for a non-numeric id before any request is
     * made. The WechatPreOrder result is passed to showPreOrder unchanged.
     */
    fun requestWechatPayment(courseId: String, num: Int) {
        val map = HashMap<String, Any>()
        map.put("id", courseId.toInt())
        map.put("num", num)
        map.put("type", "wxPay")
        subscribe(api.getWechatPreOrder(toRequestBody(map)), object : BaseSubscriber<WechatPreOrder>(view) {
            override fun onSuccess(wechatPreOrder: WechatPreOrder) {
                view.showPreOrder(wechatPreOrder)
            }
        })
    }

    fun requestAlipayPayment(courseId: String, num: Int) {
        val map = HashMap<String, Any>()
        map.put("id", courseId.toInt())
        map.put("num", num)
        map.put("type", "aliPay")
        // The Alipay endpoint returns a plain String rather than an order object, and it is passed
        // to the view as received.
        subscribe(api.getAlipayPayString(toRequestBody(map)), object : BaseSubscriber<String>(view) {
            override fun onSuccess(payStr: String) {
                view.showPayError(payStr)
            }
        })
    }

}
