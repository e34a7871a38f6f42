/*
 * Follows a student buying paid course "2": the detail screen masks the player until purchase, the
 * order screen sets the count, price and payment method, and the payment SDKs answer. Alipay's SDK
 * reports failure here, and WeChat is refused until a package with its name is installed in the
 * shadow package manager, after which wechatAnswers plays back WeChat's reply. The server field
 * keeps the Backend base address so that URLs the app builds can be compared. The last part shows
 * that a successful answer on the device unmasks the player, while the server still lists the
 * course as not bought when it is reopened.
 */
package com.melvotor.jiuzhou.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.eightbitlab.rxbus.Bus
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.PayCourseActivity
import com.melvotor.jiuzhou.ui.activity.WebViewActivity
import com.melvotor.jiuzhou.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.android.synthetic.main.activity_course_detail.mBtnOperate
import kotlinx.android.synthetic.main.activity_course_detail.mPlayer
import kotlinx.android.synthetic.main.activity_course_detail.mVMask
import kotlinx.android.synthetic.main.activity_pay_course.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Buying a paid course: the order, then the payment SDKs, which answer unpaid unless the test answers for WeChat. */
@RunWith(RobolectricTestRunner::class)
class PayCourseTest : ScreenTest() {
    /**
     * Holds the base URL returned by Backend.start(); expected agreement and video URLs are built
     * on it.
     */
    private lateinit var server: String

    @Before
    fun start() {
        server = Backend.start()
        Backend.logIn("13900000003", "123456")
    }

    /** What WeChat does after a payment: it opens the app's WXPayEntryActivity with its answer. */
    private fun wechatAnswers(errCode: Int) {
        // The PayResp is packed into a bundle and sent with MMessageActV2 toward
        // WXPayEntryActivity; the sent intent is then taken from the shadow application's started
        // activities instead of being delivered.
        val app = RuntimeEnvironment.getApplication()
        val answer = Bundle()
        PayResp().apply { this.errCode = errCode }.toBundle(answer)
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            bundle = answer
            content = "weixin://sendresp?appid=" + AppConstants.WECHAT_APP_ID
        })
        // WeChat also marks the intent as its own
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // The captured intent is run through WXPayEntryActivity's full setup, so the entry
        // activity handles the PayResp it carries.
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
        Backend.await { true }
    }

    @Test
    fun aPaidCourseIsMaskedUntilItIsPaid() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, "2").putExtra(CourseDetailActivity.isDemandKey, true)
        val detail = Backend.launch(CourseDetailActivity::class.java, intent).get()
        // The operate button shows the buy label only after the course detail has loaded from the
        // server.
        Backend.await { detail.mBtnOperate.text.toString() == "购买课程" }
        assertTrue(detail.mVMask.isShown)
        detail.mVMask.performClick()
        assertEquals("需要购买过才能观看", ShadowToast.getTextOfLatestToast())

        detail.mBtnOperate.performClick()
        // The order screen is built from the intent the buy button started, so it gets whatever
        // the detail screen passed.
        val pay = Robolectric.buildActivity(PayCourseActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("店铺装修实战", pay.mTvCourseTitle.text.toString())
        // the count with its − and +, and both ways to pay with their marks, show; Alipay is chosen
        listOf(pay.mIvMinus, pay.mTvCount, pay.mIvIncrease, pay.mLlAlipay, pay.mIvAlipay, pay.mLlWechatPay, pay.mIvWechatPay)
            .forEach { assertTrue(it.isShown && it.height > 0) }
        assertTrue(pay.mIvAlipay.isSelected && !pay.mIvWechatPay.isSelected)
        // At a count of 1 the minus button is disabled, so the count cannot drop below one.
        assertFalse(pay.mIvMinus.isEnabled)
        pay.mIvIncrease.performClick()
        assertEquals("2", pay.mTvCount.text.toString())
        // The total is the price times the count: two copies at 19.90 make 39.80.
        assertEquals("￥39.80", pay.mTvTotalPrice.text.toString())
        pay.mTvProtocol.performClick()
        val agreement = shadowOf(pay).nextStartedActivity
        // The agreement link is the server base plus a fixed page path, passed to WebViewActivity
        // under its URL key.
        assertEquals(server + "view/paymentAgreement.html", agreement.getStringExtra(WebViewActivity.getUrlKey()))

        // Alipay, chosen first: its SDK answers unpaid on this machine
        pay.mBtnPay.performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "支付失败" }

        // WeChat: refused until it is installed; then its answers come back through WXPayEntryActivity
        pay.mLlWechatPay.performClick()
        assertTrue(pay.mIvWechatPay.isSelected && !pay.mIvAlipay.isSelected)
        pay.mBtnPay.performClick()
        assertEquals("手机上没有安装微信,请先去安装微信", ShadowToast.getTextOfLatestToast())
        // A package with WeChat's name is installed, so the next tap passes the install check.
        shadowOf(pay.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
        pay.mBtnPay.performClick()
        // The pay screen stays open while it waits for WeChat's answer.
        Backend.await { !pay.isFinishing }
        // A cancel answer shows the failure toast and leaves the order open; ERR_OK then finishes
        // the pay screen and removes the mask on the detail screen.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        wechatAnswers(BaseResp.ErrCode.ERR_OK)
        Backend.await { pay.isFinishing }
        assertFalse(detail.mVMask.isShown)

        // he studies it, but no payment reached the server: reopened, the course is still to be bought
        val studied = mutableListOf<StduyTimeEvent>()
        // Study-time events on the Bus show that the player reported progress; one event is
        // enough.
        Bus.observe<StduyTimeEvent>().subscribe { studied.add(it) }
        Player.play(detail.mPlayer, "${server}data/upload/video-201.mp4")
        Backend.await { studied.isNotEmpty() }
        // A new detail screen asks the server again, and since the server recorded no payment, the
        // buy label comes back.
        val again = Backend.launch(CourseDetailActivity::class.java, intent).get()
        Backend.await { again.mBtnOperate.text.toString() == "购买课程" }
    }
}
