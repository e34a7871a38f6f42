/*
 * Hands each intent it receives to the WeChat SDK, which calls back onReq or onResp. A pay
 * response is sent on the bus as a WechatPayEvent that carries whether the error code was ERR_OK.
 * The activity then closes itself. onNewIntent repeats this for an intent delivered to an instance
 * that is already running.
 */
package com.melvotor.jiuzhou.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.eightbitlab.rxbus.Bus
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.event.WechatPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果页：微信带着支付结果打开它，结果以 WechatPayEvent 发出，由 PayCourseActivity 接收
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The API object is built in onCreate before any intent is handled, and onNewIntent relies
        // on it already existing.
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent, the same one the SDK is handed
        // next.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bus.send(WechatPayEvent(resp.errCode == BaseResp.ErrCode.ERR_OK))
        }
        // finish runs for every response type, so a response that is not a payment closes the
        // screen without sending an event.
        finish()
    }
}
