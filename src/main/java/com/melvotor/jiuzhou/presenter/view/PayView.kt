/*
 * Hands over a WechatPreOrder for payment, or a payment error message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.WechatPreOrder

interface PayView : BaseView {
    fun showPreOrder(preOrder: WechatPreOrder)
    fun showPayError(msg: String)
}
