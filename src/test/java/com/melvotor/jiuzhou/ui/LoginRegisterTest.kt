/*
 * Drives the login and registration screen under Robolectric against the in-process Backend,
 * clicking its buttons and reading toasts, started intents and the stored session to check each
 * flow. Every test starts the Backend and marks the launch protocol as shown before any screen is
 * built, so the forms are reachable at once. Steps that depend on a server answer go through
 * Backend.await, because toasts, tab switches and finishing appear only after the reply is
 * handled. The flows covered are password login with its input checks, student registration
 * followed by login, and school settle-in, which hands over to SchoolAccreditActivity.
 */
package com.melvotor.jiuzhou.ui

import android.os.Looper
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.SchoolAccreditActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_login_register.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginRegisterTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        // The flag is written before open() runs, so every activity built in a test already finds
        // the protocol marked as shown.
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
    }

    /**
     * setup() takes the activity through create, start and resume, so views are inflated and
     * listeners attached before the test clicks anything.
     */
    private fun open() = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()

    @Test
    fun logsInWithPhoneAndPasswordAndKeepsTheSession() {
        val activity = open()
        // The checks run in order: an empty phone is reported before the password is looked at, so
        // each click shows only the first missing field.
        activity.mBtnLogin.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        activity.mEtPhone.setText("13900000003")
        activity.mBtnLogin.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        activity.mEtPassword.setText("654321")
        activity.mBtnLogin.performClick()
        // A wrong password is rejected by the server, not on the device, so the test waits for the
        // toast instead of asserting straight away.
        Backend.await { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }

        activity.mEtPassword.setText("123456")
        activity.mBtnLogin.performClick()
        // On success the screen finishes itself and starts MainActivity, passing the student role
        // in the role extra.
        Backend.await { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(MainActivity.ROLE_STUDENT, next.getIntExtra(MainActivity.ROLE_KEY, -1))
        assertEquals("张同学", UserSession.getUser().uname)

        // A second screen opened after a successful login shows that the session was kept: it
        // finishes at once and forwards to MainActivity with no input.
        val again = open()
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun registersAStudentWhoThenLogsIn() {
        val phone = "13700000011"
        val activity = open()
        // Tab 1 holds the registration form; the screen goes back to tab 0, the login form, once
        // registration succeeds.
        activity.mTabLayout.getTabAt(1)!!.select()
        activity.mEtRegisterPhone.setText(phone)
        activity.mTvGetVerificationCode.performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // the code may be asked for again once the minute has run down, though the busy screen
        // missed the tick of its last second
        assertFalse(activity.mTvGetVerificationCode.isEnabled)
        // idleFor delivers the countdown ticks of 59 seconds; the clock is then moved three
        // seconds further without running the looper, so the final idle() finds the minute over
        // even though its last tick was skipped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.mTvGetVerificationCode.isEnabled)
        assertEquals("获取验证码", activity.mTvGetVerificationCode.text.toString())
        activity.mEtRegisterPassword.setText("abc123")
        // Backend.smsCode reads the code the backend issued for this phone, so the test never
        // needs to know its value.
        activity.mEtCode.setText(Backend.smsCode(phone))
        // Choosing a class before a school is refused with a toast, because the class list depends
        // on the chosen school.
        activity.mTvChooseClass.performClick()
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast())

        activity.mTvChooseSchool.performClick()
        PopupViews.pickInDialog("九州第一中学")
        activity.mTvChooseClass.performClick()
        PopupViews.pickInDialog("高一(2)班")
        assertEquals("高一(2)班", activity.mTvChooseClass.text.toString())
        // With every field filled, the register button still stays disabled until the agreement
        // mark is tapped.
        assertFalse(activity.mBtnRegister.isEnabled)
        activity.mIvAgree.performClick()
        activity.mBtnRegister.performClick()
        // Successful registration is detected by the screen switching back to the login tab.
        Backend.await { activity.mTabLayout.selectedTabPosition == 0 }

        activity.mEtPhone.setText(phone)
        activity.mEtPassword.setText("abc123")
        activity.mBtnLogin.performClick()
        Backend.await { activity.isFinishing }
        // a new student has no ID check and no portrait yet, so the login goes on to real-name accreditation
        assertEquals("com.melvotor.jiuzhou.ui.activity.RealNameAccreditActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun schoolSettleInChecksTheCodeAndHandsOver() {
        val phone = "13700000012"
        val activity = open()
        // Settle-in reuses the register fields (phone, password and code), but its button checks
        // the code with the server and then hands over instead of showing the login tab.
        activity.mTvSchoolSettle.performClick()
        activity.mEtRegisterPhone.setText(phone)
        activity.mEtRegisterPassword.setText("abc123")
        activity.mTvGetVerificationCode.performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // The backend rejects a code of "1", which produces the error toast; the real code then
        // lets the hand-over go ahead.
        activity.mEtCode.setText("1")
        activity.mBtnRegister.performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        activity.mEtCode.setText(Backend.smsCode(phone))
        activity.mBtnRegister.performClick()
        // peekNextStartedActivity leaves the intent in the queue, so the following
        // nextStartedActivity can still take and read it.
        Backend.await { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SchoolAccreditActivity::class.java.name, next.component!!.className)
        // The phone, the password and a register flag travel to SchoolAccreditActivity as extras.
        assertEquals(phone, next.getStringExtra(SchoolAccreditActivity.PHONE))
        assertEquals("abc123", next.getStringExtra(SchoolAccreditActivity.PASSWORD))
        assertTrue(next.getBooleanExtra(SchoolAccreditActivity.IS_REGISTER, false))
    }
}
