/*
 * Walks the account screens end to end against the shared server, which is reset before each test.
 * The flows are the protocol popup, password reset with a texted code, WeChat sign-in by binding
 * or registering, and logout on a rejected token. Each test types into views, taps, and waits with
 * Backend.await for the server's answers. It checks toasts, ConfigPrefs, the saved UserSession and
 * the activity started next.
 */
package com.melvotor.jiuzhou.ui

import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.melvotor.jiuzhou.Backend
import com.google.android.material.tabs.TabLayout
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.ui.activity.ForgetPasswordActivity
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.PersonalCenterActivity
import com.melvotor.jiuzhou.ui.activity.WechatLoginActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.UserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlinx.android.synthetic.main.activity_forget_password.mBtnCommit as resetCommit
import kotlinx.android.synthetic.main.activity_forget_password.mEtCode as resetCode
import kotlinx.android.synthetic.main.activity_forget_password.mEtConfirmPassword as resetConfirm
import kotlinx.android.synthetic.main.activity_forget_password.mEtPassword as resetPassword
import kotlinx.android.synthetic.main.activity_forget_password.mEtPhone as resetPhone
import kotlinx.android.synthetic.main.activity_forget_password.mTvGetVerificationCode as resetGetCode
import kotlinx.android.synthetic.main.activity_login_register.*
import kotlinx.android.synthetic.main.activity_wechat_login.mBtnLogin as bindLogin
import kotlinx.android.synthetic.main.activity_wechat_login.mButton as wxRegister
import kotlinx.android.synthetic.main.activity_wechat_login.mEtCode as wxCode
import kotlinx.android.synthetic.main.activity_wechat_login.mEtConfirmPassword as wxConfirm
import kotlinx.android.synthetic.main.activity_wechat_login.mEtPassword as wxPassword
import kotlinx.android.synthetic.main.activity_wechat_login.mEtPhone as wxPhone
import kotlinx.android.synthetic.main.activity_wechat_login.mTvChooseClass as wxChooseClass
import kotlinx.android.synthetic.main.activity_wechat_login.mTvChooseSchool as wxChooseSchool
import kotlinx.android.synthetic.main.activity_wechat_login.mTvChooseType as wxChooseType
import kotlinx.android.synthetic.main.activity_wechat_login.mTvGetVerificationCode as wxGetCode
import kotlinx.android.synthetic.main.activity_wechat_login.mEtLoginPassword as bindPassword
import kotlinx.android.synthetic.main.activity_wechat_login.mEtLoginPhone as bindPhone

@RunWith(RobolectricTestRunner::class)
class AccountFlowsTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
    }

    /**
     * The protocol popup appears or not depending on the ConfigPrefs flag at the moment setup
     * runs.
     */
    private fun login() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    /**
     * Null when no view with that id is found, which the tests use to check that a popup has gone.
     */
    private fun popupView(id: Int): View? = PopupViews.find(id)

    @Test
    fun theProtocolPopupShowsUntilAgreedAndDisagreeingLeaves() {
        val first = login()
        // Prefs start empty in each test, so the flag reads false and the popup is up as soon as
        // the screen starts.
        assertNotNull(popupView(R.id.btnAgree))
        popupView(R.id.btnAgree)!!.performClick()
        assertTrue(ConfigPrefs.getBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, false))
        assertNull(popupView(R.id.btnAgree))
        first.finish()

        // Clearing the flag again makes the second screen show the popup as well.
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, false)
        val second = login()
        popupView(R.id.btnDisagree)!!.performClick()
        assertTrue(second.isFinishing)
        // Disagreeing both closes the screen and leaves the flag false, so the popup would come
        // back on the next start.
        assertFalse(ConfigPrefs.getBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, false))
    }

    @Test
    fun forgottenPasswordIsResetWithTheTextedCode() {
        // The seed holds an account for this number, and the last check expects it to log in as a
        // publisher.
        val phone = "13900000002"
        val screen = Robolectric.buildActivity(ForgetPasswordActivity::class.java).setup().get()
        // With no phone the request fails on the screen itself, so the toast is checked at once
        // without waiting.
        screen.resetGetCode.performClick()
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        screen.resetPhone.setText(phone)
        screen.resetGetCode.performClick()
        // This toast only appears once the server has answered the code request.
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        screen.resetPassword.setText("newpass1")
        // Mismatched passwords are reported before the empty code, which is why the code field is
        // still empty at this point.
        screen.resetConfirm.setText("newpass2")
        screen.resetCommit.performClick()
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        screen.resetConfirm.setText("newpass1")
        screen.resetCommit.performClick()
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        // The code is the one the server recorded for this phone, read as a user would read the
        // text message.
        screen.resetCode.setText(Backend.smsCode(phone))
        screen.resetCommit.performClick()
        Backend.await { screen.isFinishing }

        // The login screen that follows then opens without the protocol popup.
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
        val activity = login()
        activity.mEtPhone.setText(phone)
        activity.mEtPassword.setText("newpass1")
        activity.mBtnLogin.performClick()
        Backend.await { activity.isFinishing }
        // -1 is only the default, so a missing role extra fails the check instead of passing it.
        assertEquals(MainActivity.ROLE_PUBLISHER, shadowOf(activity).nextStartedActivity.getIntExtra(MainActivity.ROLE_KEY, -1))
    }

    @Test
    fun weChatSignInBindsTheOpenidToAnAccountAndThenLogsIn() {
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
        // The shadow package manager now lists the WeChat package, as a phone with WeChat
        // installed would.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // The openid given here, wx-open-7, is the one the bind intent must carry below.
        ShareSDK.getPlatform(Wechat.NAME).signIn("wx-open-7", "http://127.0.0.1/face.png")
        val first = login()
        first.mIvWechatLogin.performClick()
        // peek leaves the intent in place, and the nextStartedActivity call that follows removes
        // it.
        Backend.await { shadowOf(first).peekNextStartedActivity() != null }
        val bindIntent: Intent = shadowOf(first).nextStartedActivity
        assertEquals(WechatLoginActivity::class.java.name, bindIntent.component!!.className)
        assertEquals("wx-open-7", bindIntent.getStringExtra(WechatLoginActivity.openIdKey))

        val bind = Robolectric.buildActivity(WechatLoginActivity::class.java, bindIntent).setup().get()
        // the bind tab shows the login fields in place of the register ones
        bind.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        // isShown needs every ancestor visible too, so this holds only if the tab switch hid the
        // whole register group.
        assertTrue(bind.bindPhone.isShown && !bind.wxPhone.isShown)
        // A seeded account's credentials; binding attaches wx-open-7 to this account.
        bind.bindPhone.setText("13900000001")
        bind.bindPassword.setText("123456")
        bind.bindLogin.performClick()
        Backend.await { bind.isFinishing }

        // With the session cleared, the second WeChat sign-in can only succeed through the binding
        // just made.
        UserSession.logout()
        val second = login()
        second.mIvWechatLogin.performClick()
        // This time the login screen finishes straight away, since the openid is now bound.
        Backend.await { second.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        // The name belongs to the account bound above, so the session holds that user.
        assertEquals("王明", UserSession.getUser().uname)
    }

    @Test
    fun aNewWeChatUserRegistersAsAStudent() {
        // The bind screen opens directly with a new openid and an empty avatar, the two extras the
        // login screen hands over.
        val intent = Intent(RuntimeEnvironment.getApplication(), WechatLoginActivity::class.java)
            .putExtra(WechatLoginActivity.openIdKey, "wx-new-9").putExtra(WechatLoginActivity.avatarKey, "")
        val screen = Robolectric.buildActivity(WechatLoginActivity::class.java, intent).setup().get()
        screen.wxChooseType.performClick()
        // Each choose tap opens a dialog, and pickInDialog selects the entry with the given text.
        PopupViews.pickInDialog("学生")
        screen.wxPhone.setText("13700000021")
        screen.wxGetCode.performClick()
        // The code exists on the server only once it has handled the request, so the wait polls
        // for it before reading.
        Backend.await { Backend.smsCodeOrNull("13700000021") != null }
        screen.wxCode.setText(Backend.smsCode("13700000021"))
        screen.wxPassword.setText("abc123")
        screen.wxConfirm.setText("abc124")
        screen.wxRegister.performClick()
        // Example: abc123 against abc124 is rejected on the tap itself, before any server call.
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        screen.wxConfirm.setText("abc123")
        // The mismatch was reported while school and class were still unset, so passwords are
        // checked before those choices.
        screen.wxChooseSchool.performClick()
        PopupViews.pickInDialog("九州职业技术学院")
        screen.wxChooseClass.performClick()
        PopupViews.pickInDialog("电商2101班")
        screen.wxRegister.performClick()
        Backend.await { screen.isFinishing }

        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        // Signing in again with the openid that just registered must log straight in to the new
        // account.
        ShareSDK.getPlatform(Wechat.NAME).signIn("wx-new-9", "")
        val login = login()
        login.mIvWechatLogin.performClick()
        Backend.await { login.isFinishing }
        // The session's phone proves the openid now leads to the account registered above.
        assertEquals("13700000021", UserSession.getUser().phone)
    }

    @Test
    fun anExpiredTokenLogsOutAndOpensTheLoginScreen() {
        // A saved user whose token the server rejects; the remaining fields only fill the
        // constructor.
        UserSession.saveUser(User("3", "13900000003", "1", 1, "no-longer-valid", "张同学", 2, 1, "", 0, ""))
        val screen = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        // Two waits, because the session is cleared first and the login screen is started after
        // that.
        Backend.await { !UserSession.isLoggedIn() }
        Backend.await { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
