/*
 * Drives the shared server through reflection only, since its class comes from the system class
 * loader and cannot be named from sandboxed code. start clears screens left over from an earlier
 * test, then starts and resets the server and publishes its address. await and launch move the
 * main looper on, and closeScreens and logIn wrap screen steps that tests repeat.
 */
package com.melvotor.jiuzhou

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.MessageQueue
import androidx.fragment.app.FragmentActivity
import com.eightbitlab.rxbus.Bus
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import kotlinx.android.synthetic.main.activity_login_register.*
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/server), one per test JVM: loaded outside Robolectric's sandbox so
 * that every test class talks to the same server, which the app reaches through jiuzhou.server.url.
 */
object Backend {
    /**
     * Initialising the class on the system loader means one Class object, and so one set of server
     * statics, for every sandbox.
     */
    private val server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader())

    fun start(): String {
        // screens an earlier test left open stop listening on the app's bus, as they would once closed
        BaseActivity.activityStack.toList().forEach { screen ->
            Bus.unregister(screen)
            (screen as? FragmentActivity)?.supportFragmentManager?.fragments?.forEach { Bus.unregister(it) }
        }
        BaseActivity.activityStack.clear() // a test starts the app afresh, with no screens open

        // invoke with a null receiver because start, reset and smsCode are called as static
        // methods.
        val url = server.getMethod("start").invoke(null) as String
        server.getMethod("reset").invoke(null) // each test starts from the seed's data
        // The property is set on every call, after start, so it always carries the address start
        // just returned.
        System.setProperty("jiuzhou.server.url", url)
        return url
    }

    /** The code the server printed for this phone. */
    fun smsCode(phone: String): String = smsCodeOrNull(phone)!!

    /**
     * Passes a null answer through while no code exists for the phone; smsCode above throws
     * instead.
     */
    fun smsCodeOrNull(phone: String): String? = server.getMethod("smsCode", String::class.java).invoke(null, phone) as String?

    /** Runs the main looper (its clock moving on) until the condition holds, while the app calls the server. */
    fun await(condition: () -> Boolean) {
        // The deadline is real time, while idleFor moves the looper's own clock. Each round
        // advances the app 50 ms and sleeps 20 ms so the server can answer. A condition that never
        // holds fails after about 10 s of real time.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for the app" }
            Thread.sleep(20)
        }
    }

    /**
     * Starts a screen whose first frame (which brings up a pager's pages) comes before the server's
     * answers are handled, as on a device: until then a barrier holds the main looper's plain messages.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent): ActivityController<T> {
        val queue = Looper.getMainLooper().queue
        // postSyncBarrier is hidden API, so it is reached by reflection, and its token is kept to
        // remove exactly this barrier.
        val barrier = MessageQueue::class.java.getMethod("postSyncBarrier").invoke(queue) as Int
        val controller = Robolectric.buildActivity(type, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Without this removal, every later plain message on the main looper, server answers
        // included, would stay held.
        MessageQueue::class.java.getMethod("removeSyncBarrier", Int::class.java).invoke(queue, barrier)
        return controller
    }

    /**
     * Takes the windows of the screens a test opened off the window manager, so that nothing of
     * theirs is laid out again once the test is over.
     */
    fun closeScreens() {
        // A copy of the stack is walked, and only attached decor views are removed, since removing
        // a view that is not attached throws.
        BaseActivity.activityStack.toList().forEach { screen ->
            if (screen.window.decorView.isAttachedToWindow) screen.windowManager.removeViewImmediate(screen.window.decorView)
        }
    }

    /** Logs in on the login screen, the protocol already agreed; answers the intent the login sends. */
    fun logIn(phone: String, password: String): Intent {
        // With the flag set beforehand, the login screen opens without its protocol popup over the
        // form.
        ConfigPrefs.putBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, true)
        val screen = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup()
        val login = screen.get()
        login.mEtPhone.setText(phone)
        login.mEtPassword.setText(password)
        login.mBtnLogin.performClick()
        await { login.isFinishing }
        screen.pause().stop().destroy() // closed, as the system closes a finished screen
        // The login screen's finishing shows the server accepted the credentials, and the intent
        // it started on the way out is consumed and returned.
        return shadowOf(login).nextStartedActivity
    }
}
