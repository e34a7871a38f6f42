/*
 * Covers the personal center tab and the screens it leads to, for seeded student and teacher
 * accounts: account details and logout, a teacher's accreditation status, a password change with
 * an SMS code, the help and about texts, and settings kept in ConfigPrefs. personalTab logs in and
 * opens MainActivity on its fourth tab, returning both the activity and the tab's view. Tests read
 * the tab's views and the activity's started intents from that pair. The other tests log in with
 * Backend.logIn and then build their screen directly, relying on the session that call stores.
 */
package com.melvotor.jiuzhou.ui

import org.junit.Assert.assertTrue
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.ui.activity.SettingsActivity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.PersonalCenterFragment
import com.melvotor.jiuzhou.ui.activity.AboutUsActivity
import com.melvotor.jiuzhou.ui.activity.HelpCenterActivity
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.ModifyPasswordActivity
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PersonalCenterTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
    }

    /** The main screen on its fourth tab, for this account. */
    private fun personalTab(phone: String): Pair<MainActivity, View> {
        // The intent from Backend.logIn opens MainActivity the way a login would, and child 3 of
        // the bottom bar is the fourth tab.
        val main = Robolectric.buildActivity(MainActivity::class.java, Backend.logIn(phone, "123456")).setup().get()
        main.mBottomBar.getChildAt(3).performClick()
        return main to main.supportFragmentManager.fragments.first { it is PersonalCenterFragment }.requireView()
    }

    @Test
    fun theFourthTabShowsTheAccountAndLogsOut() {
        val (main, tab) = personalTab("13900000003")
        Backend.await { tab.findViewById<TextView>(R.id.mTvName).text.toString() == "张同学" }
        // every entry a student taps is on the screen with its size
        for (entry in listOf(R.id.mLlPersonalCenter, R.id.mLlRealNameAccredit, R.id.mTvMyCertificate, R.id.mTvExamEncyclopedia,
                R.id.mTvMessageCenter, R.id.mTvFeedback, R.id.mLlCustomerService, R.id.mTvMoreSettings, R.id.mBtnLogout)) {
            // A zero-sized view would still pass isShown, so the height check confirms that each
            // entry was laid out.
            assertTrue(tab.findViewById<View>(entry).isShown && tab.findViewById<View>(entry).height > 0)
        }
        // Logout clears the session at once, with no server wait, and starts the login screen.
        tab.findViewById<TextView>(R.id.mBtnLogout).performClick()
        assertFalse(UserSession.isLoggedIn())
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTeachersTabShowsTheAccreditationStatus() {
        // This account is a teacher, and the server reports its accreditation as reviewed.
        val (_, tab) = personalTab("13900000001")
        Backend.await { tab.findViewById<TextView>(R.id.mTvStatus).text.toString() == "已审核" }
    }

    @Test
    fun thePasswordChangesWithACodeSentToTheAccountsPhone() {
        Backend.logIn("13900000004", "123456")
        val screen = Robolectric.buildActivity(ModifyPasswordActivity::class.java).setup().get()
        // The phone shown comes from the session, not from input, and the code is sent to that
        // number.
        assertEquals("13900000004", screen.mTvPhone.text.toString())
        screen.mTvGetVerificationCode.performClick()
        // smsCodeOrNull returns null until the backend has issued a code for the phone, so this
        // waits for the send request to finish.
        Backend.await { Backend.smsCodeOrNull("13900000004") != null }
        // Length is checked before the code, which is still empty here, so a password under six
        // characters is the first thing refused.
        screen.mEtPassword.setText("short")
        screen.mBtnConfirm.performClick()
        assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast())
        screen.mEtPassword.setText("changed1")
        screen.mEtConfirmPassword.setText("changed2")
        screen.mEtCode.setText(Backend.smsCode("13900000004"))
        screen.mBtnConfirm.performClick()
        // Mismatched passwords are refused on the device with a toast.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        screen.mEtConfirmPassword.setText("changed1")
        screen.mBtnConfirm.performClick()
        Backend.await { screen.isFinishing }
        // Logging in with the new password shows that the server stored it.
        Backend.logIn("13900000004", "changed1")
        assertEquals("赵敏", UserSession.getUser().uname)
    }

    @Test
    fun helpAndAboutShowTheServersTexts() {
        Backend.logIn("13900000003", "123456")
        val help = Robolectric.buildActivity(HelpCenterActivity::class.java).setup().get()
        val questions = help.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Both the help list and the about text come from the server, so each is awaited.
        Backend.await { questions.adapter?.itemCount == 3 }
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        Backend.await { about.findViewById<TextView>(R.id.mTvContent).text.toString().startsWith("九州学堂") }
    }

    @Test
    fun settingsKeepTheReminderSwitchesAndLinkOn() {
        Backend.logIn("13900000003", "123456")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Tapping the live switch turns the live reminder off and stores false; because getBoolean
        // defaults to true here, the assertion fails if nothing was stored.
        settings.findViewById<View>(R.id.mSvLive).performClick()
        assertFalse(ConfigPrefs.getBoolean(AppConstants.LIVE_REMIND_SWITCH_KEY, true))
        // The version label shows UserSession's version name.
        assertEquals(UserSession.getVersionName(), settings.findViewById<TextView>(R.id.mTvVersionName).text.toString())
        settings.findViewById<View>(R.id.mLlModifyPassword).performClick()
        assertEquals(ModifyPasswordActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.findViewById<View>(R.id.mLlCheckUpdate).performClick()

        // the switch shows the kept choice when the screen opens again
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The new screen starts from the stored off state, so this tap turns the reminder back on;
        // because getBoolean defaults to false here, the assertion passes only if true was
        // written.
        again.findViewById<View>(R.id.mSvLive).performClick()
        assertTrue(ConfigPrefs.getBoolean(AppConstants.LIVE_REMIND_SWITCH_KEY, false))
    }
}
