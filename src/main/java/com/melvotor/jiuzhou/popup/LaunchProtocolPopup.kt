/*
 * Asks the user to accept the registration agreement and privacy policy. Outside touches and back
 * presses are disabled, so one of the two buttons must be used. Disagree dismisses the popup and
 * finishes BaseActivity.topActivity if there is one. Agree dismisses it and stores true under
 * HAS_SHOW_LAUNCH_PROTOCOL_KEY in ConfigPrefs.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.ui.activity.WebViewActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

/**
 * 协议条款弹框
 */
class LaunchProtocolPopup(context: Context) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    override fun onCreateContentView(): View {
        val v = createPopupById(R.layout.popup_launch_protocol)
        val tvDisagree = v.findViewById<Button>(R.id.btnDisagree)
        tvDisagree.setOnClick {
            dismiss()
            BaseActivity.topActivity?.finish()
        }
        val tvAgree = v.findViewById<Button>(R.id.btnAgree)
        tvAgree.setOnClick {
            dismiss()
            // Agree closes no activity; saving this flag is its only lasting effect.
            ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
        }
        val tvProtocol = v.findViewById<TextView>(R.id.tvProtocol)
        // Html.fromHtml turns the font tag into styling, so only the agreement title is coloured.
        tvProtocol.text = Html.fromHtml("你可阅读<font color='#3391FF'>《注册协议和隐私政策》</font>了解详细 信息。如果你同意，请点击“同意”开始接受 我们的服务")
        // Tapping anywhere on the sentence opens the agreement, not just the coloured title.
        tvProtocol.setOnClick {
            // Starts WebViewActivity from the popup's context and passes the agreement URL and
            // page title under the keys WebViewActivity supplies.
            getContext().startActivity<WebViewActivity>(WebViewActivity.getUrlKey() to ApiConstant.REGISTER_AGREEMENT_PROTOCOL_URL, WebViewActivity.getTitleKey() to "《注册协议和隐私政策》")
        }
        setAllowDismissWhenTouchOutside(false)
        setBackPressEnable(false)
        return v
    }
}
