/*
 * Settings screen that shows two reminder switches, the app version and rows that open other
 * screens or start an upgrade check. Each switch reflects a boolean in ConfigPrefs that defaults
 * to true. Toggling writes the new value to ConfigPrefs first and then sets the switch to that
 * same state.
 */
package com.melvotor.jiuzhou.ui.activity

import ch.ielse.view.SwitchView
import com.tencent.bugly.beta.Beta
import com.melvotor.baselib.common.BaseActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.startActivity

class SettingsActivity : BaseActivityWithTop() {

    /** 设置 */
    override fun getTitleResId() = R.string.settings

    override fun getTopBarLayoutId() = R.layout.layout_topbar3

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun getLayoutId() = R.layout.activity_settings


    override fun initData() {
        // When no value has been stored yet, getBoolean returns true, so both reminders show as on
        // for a fresh install.
        mSvLive.setOpened(
            ConfigPrefs.getBoolean(
                AppConstants.LIVE_REMIND_SWITCH_KEY,
                true
            )
        )
        mSvMessage.setOpened(
            ConfigPrefs.getBoolean(
                AppConstants.MESSAGE_REMIND_SWITCH_KEY,
                true
            )
        )
        mTvVersionName.text = UserSession.getVersionName()
    }

    override fun initListener() {
        // The listener saves the new value and only then opens or closes the switch, so the stored
        // preference and the visible state end up equal.
        mSvLive.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(v: SwitchView) {
                ConfigPrefs.putBoolean(
                    AppConstants.LIVE_REMIND_SWITCH_KEY,
                    true
                )
                mSvLive.setOpened(true)
            }

            override fun toggleToOff(v: SwitchView) {
                ConfigPrefs.putBoolean(
                    AppConstants.LIVE_REMIND_SWITCH_KEY,
                    false
                )
                mSvLive.setOpened(false)
            }
        })
        mSvMessage.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun toggleToOn(v: SwitchView) {
                ConfigPrefs.putBoolean(
                    AppConstants.MESSAGE_REMIND_SWITCH_KEY,
                    true
                )
                mSvMessage.setOpened(true)
            }

            override fun toggleToOff(v: SwitchView) {
                ConfigPrefs.putBoolean(
                    AppConstants.MESSAGE_REMIND_SWITCH_KEY,
                    false
                )
                mSvMessage.setOpened(false)
            }
        })
        mLlModifyPassword.setOnClick {
            startActivity<ModifyPasswordActivity>()
        }
        mLlHelpCenter.setOnClick {
            startActivity<HelpCenterActivity>()
        }
        mLlAboutUs.setOnClick {
            startActivity<AboutUsActivity>()
        }
        mLlProtocol.setOnClick {
            // The URL and page title are passed as extras under the keys that WebViewActivity
            // itself provides.
            startActivity<WebViewActivity>(
                WebViewActivity.getUrlKey() to ApiConstant.REGISTER_AGREEMENT_PROTOCOL_URL,
                WebViewActivity.getTitleKey() to "《注册协议和隐私政策》"
            )
        }
        mLlCheckUpdate.setOnClick {
            // Starts a manual upgrade check through Bugly's Beta module.
            Beta.checkUpgrade()
        }
    }

    override fun initPresenter() {
        // Both colour arguments are the primary colour, and the message switch below is styled the
        // same way.
        mSvLive.setColor(
            AppUtils.getColor(R.color.colorPrimary),
            AppUtils.getColor(R.color.colorPrimary)
        )
        mSvMessage.setColor(
            AppUtils.getColor(R.color.colorPrimary),
            AppUtils.getColor(R.color.colorPrimary)
        )
    }
}
