/*
 * Checkout screen for buying a course: initPresenter fills the course card from a CourseOrder
 * extra, and the user picks Alipay or WeChat Pay, sets a quantity and taps pay. The pay button
 * only asks PaymentPresenter for an order. For Alipay, showPayError receives the order string and
 * pays on a worker thread, whose result map comes back to the main thread through handler. For
 * WeChat, showPreOrder hands prepay data to the WeChat SDK, and the outcome arrives later as a
 * WechatPayEvent on the RxBus. Both routes end in onPaySuccess, while payType, count and price are
 * the state shared by the pay button and the total display.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.registerInBus
import com.eightbitlab.rxbus.Bus
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.CourseOrder
import com.melvotor.jiuzhou.model.entity.PayResult
import com.melvotor.jiuzhou.model.entity.WechatPreOrder
import com.melvotor.jiuzhou.model.event.PayCourseSuccessEvent
import com.melvotor.jiuzhou.model.event.WechatPayEvent
import com.melvotor.jiuzhou.presenter.PaymentPresenter
import com.melvotor.jiuzhou.presenter.view.PayView
import com.melvotor.jiuzhou.util.TextUtil
import kotlinx.android.synthetic.main.activity_pay_course.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * @Description:    课程支付界面
 */

class PayCourseActivity : BaseMVPActivityWithTop<PaymentPresenter>(), PayView {
    /**
     * Runs Alipay payment with the given order string. payV2 blocks, so it runs on a new thread,
     * and its result map is posted to handler with what set to alipayType so it is handled on the
     * main thread.
     */
    override fun showPayError(payStr: String) {

        /**
         *  这里需要起个子线程，开始支付
         */
        Thread(Runnable {
            val alipay = PayTask(this@PayCourseActivity)
            val result: Map<String, String> = alipay.payV2(payStr, true)

            val msg = Message()
            msg.what = alipayType
            msg.obj = result
            handler.sendMessage(msg)
        }).start()
    }

    /**
     * Copies the server prepay fields into a PayReq and hands it to wxApi, which initData must
     * already have registered. The payment outcome does not return here but as a WechatPayEvent
     * handled in loadData.
     */
    override fun showPreOrder(wechatPreOrder: WechatPreOrder) {
        val req = PayReq().apply {
            appId = wechatPreOrder.appid
            partnerId = wechatPreOrder.partnerid
            prepayId = wechatPreOrder.prepayid
            packageValue = wechatPreOrder.`package`
            nonceStr = wechatPreOrder.noncestr
            timeStamp = wechatPreOrder.timestamp
            sign = wechatPreOrder.sign
        }
        wxApi.sendReq(req)
    }

    override fun createPresenter(): PaymentPresenter {
        return PaymentPresenter().apply { attachView(this@PayCourseActivity, this@PayCourseActivity) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_course
    }

    override fun getTitleResId(): Int {
        return R.string.title_activity_pay_course
    }

    /**
     * Course being bought, taken from the intent in initPresenter and sent with every payment
     * request.
     */
    private var courseId = ""

    private lateinit var wxApi: IWXAPI

    /**
     * 微信支付
     */
    private val wechatType = 1

    /**
     * 支付宝支付
     */
    private var alipayType = 0

    /**
     * Holds either alipayType (0) or wechatType (1). Because it starts at 0, Alipay is chosen
     * until the WeChat row is tapped.
     */
    private var payType = 0
    private var price = 0f
    /**
     * Quantity starts at 1, and the minus button is disabled whenever it is 1, so the buttons keep
     * it at 1 or more.
     */
    private var count = 1

    override fun getStatusBarColor(): Int {
        return com.luck.picture.lib.R.color.white
    }

    override fun isLightStatusBar(): Boolean {
        return true ///设置状态栏文字深色／白色
    }

    override fun getTopBarLayoutId(): Int {
        return R.layout.layout_top_bar_shadow_with_bottom_layout
    }

    override fun initData() {
        // The API object must exist and be registered with the app ID before showPreOrder calls
        // sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, null)
        wxApi.registerApp(AppConstants.WECHAT_APP_ID)

    }

    override fun initListener() {
        mLlAlipay.setOnClick {
            mIvAlipay.isSelected = true
            mIvWechatPay.isSelected = false
            payType = alipayType
        }
        mLlWechatPay.setOnClick {
            mIvAlipay.isSelected = false
            mIvWechatPay.isSelected = true
            payType = wechatType
        }

        /**
         * 支付
         */
        mBtnPay.setOnClick {
            // Both branches only request an order; the payment itself starts later in showPayError
            // or showPreOrder.
            when (payType) {
                alipayType -> {
                    //支付宝
                    showTip(R.string.connecting_payment_server)
                    presenter.requestAlipayPayment(courseId, count)
                }
                wechatType -> {
                    // WeChat payment needs the app on the phone, so without it no order is
                    // requested and a toast is shown.
                    if (!isWeChatInstalled()) {
                        toast("手机上没有安装微信,请先去安装微信")
                        return@setOnClick
                    }
                    showTip(R.string.connecting_payment_server)
                    presenter.requestWechatPayment(courseId, count)
                }
            }
        }
        mIvMinus.setOnClick {
            // Decrements before checking: for example, 2 becomes 1 and the button turns off, so no
            // further tap can go below 1.
            count--
            if (count == 1) {
                mIvMinus.isEnabled = false
            }
            mTvCount.text = count.toString()
            updateTotalPrice()
        }
        mIvIncrease.setOnClick {
            // After this tap count is at least 2, so minus becomes usable again.
            mIvMinus.isEnabled = true
            count++
            mTvCount.text = count.toString()
            updateTotalPrice()
        }

        mTvCount.setOnClick {
            val builder = QMUIDialog.EditTextDialogBuilder(this)
            with(builder) {
                setTitle("输入购买数量")
                setPlaceholder("请输入购买的数量")
                setInputType(InputType.TYPE_CLASS_NUMBER)
                addAction("取消", CancelDialogAction())
                addAction("确定", object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        // this@with is the builder, whose editText holds the typed quantity.
                        val textField = this@with.editText
                        val data = textField.text.toString()

                        if (TextUtils.isEmpty(data)) {
                            toast(R.string.please_input_buy_count)
                            return
                        }
                        // The number input type and the five-character filter keep data to at most
                        // five digits, so toInt gives 0 to 99999 without overflow. 0, also typed
                        // as 00, is rejected.
                        if (data.toInt() == 0) {
                            toast(R.string.count_can_not_zero)
                            return
                        }
                        mTvCount.text = data
                        // Minus is enabled only when the new count is above 1, the same rule the
                        // buttons keep.
                        mIvMinus.isEnabled = data.toInt() != 1
                        count = data.toInt()
                        updateTotalPrice()
                        dialog.dismiss()
                    }
                })
                show()
            }
            // These run after show(): they limit input to five characters, prefill the current
            // count and put the cursor at its end.
            builder.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(5))
            builder.editText.setText(mTvCount.text.toString())
            builder.editText.setSelection(builder.editText.text.toString().length)
        }
        mTvProtocol.setOnClick {
            startActivity<WebViewActivity>(

                    Pair(WebViewActivity.getUrlKey(), ApiConstant.PAYMENT_AGREEMENT_PROTOCOL_URL),
                    Pair(WebViewActivity.getTitleKey(), "《平台支付服务协议》")
            )
        }
    }



    /**
     * 支付宝支付处理Handler
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // alipayType is 0, the what code that showPayError puts on its message.
            if (msg.what == alipayType) {
                @Suppress("UNCHECKED_CAST")
                val result = PayResult(msg.obj as Map<String, String>)
                val resultInfo: String = result.result
                val resultStatus: String = result.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    onPaySuccess()
                } else {
                    // Status 6001 ends silently. Any other status besides 9000 shows a failure
                    // toast and logs the result text.
                    if (!TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(this@PayCourseActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        core.logging.util.Logger.d("resultInfo ", resultInfo)
                    }
                }
            }
        }
    }

    /**
     * 支付成功
     */
    fun onPaySuccess() {
        // The screen closes and PayCourseSuccessEvent is sent only after the timed tip is
        // dismissed.
        DialogHelper.showTimedTip(this, R.string.pay_success, afterDismiss = {
            finish()
            Bus.send(PayCourseSuccessEvent())

        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the WechatPayEvent subscription that loadData registered on this activity, so
        // later events do not reach it.
        Bus.unregister(this)
    }

    override fun loadData() {
        // WeChat results reach this screen only through this subscription. Registering it with
        // this lets onDestroy release it.
        val subscription = Bus.bus.ofType(WechatPayEvent::class.java)
                .subscribe { event ->
                    if (event.isSuccess) {
                        onPaySuccess()
                    } else {
                        toast("支付失败")
                    }
                }
        subscription.registerInBus(this)
    }

    override fun initPresenter() {
        // Callers must put a CourseOrder under getOrderKey(); if the extra is missing, the
        // non-null cast throws.
        val data = intent.getSerializableExtra(ORDER_KEY) as CourseOrder
        courseId = data.courseId
        price = data.price
        ImageLoader.loadRounded(this, 3, data.cover, mIvCover)
        mTvCourseTitle.text = data.title
        mTvCourseHour.text = "${data.courseHour}课时"
        mTvFollow.text = "${data.followCount}在学"
        mTvTeacherName.text = data.teacherName + "老师"
        mTvPrice.text = "￥" + data.price
        mTvTotalPrice.text = "￥" + data.price

        // Starts with Alipay selected and minus disabled, matching payType 0 and count 1.
        mIvAlipay.isSelected = true
        payType = alipayType
        mIvMinus.isEnabled = false
    }

    /**
     * 更新总价
     */
    fun updateTotalPrice() {
        // Total is unit price times count as a Float. For example, price 12.5 and count 3 give
        // 37.5, which is shown through formatTwoDecimals.
        val total = price * count
        mTvTotalPrice.text = "￥" + TextUtil.formatTwoDecimals(total.toDouble())
    }

    companion object {
        private val ORDER_KEY = "order"
        /**
         * Exposes the extra key so callers can pass the CourseOrder that initPresenter reads.
         */
        fun getOrderKey(): String {
            return ORDER_KEY
        }
    }
}
