package com.melvotor.jiuzhou

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * The backend stand-in (stubs/server), one per test JVM: loaded outside Robolectric's sandbox so
 * that every test class talks to the same server, which the app reaches through jiuzhou.server.url.
 */
object Backend {
    private val server = Class.forName("backend.BackendServer", true, ClassLoader.getSystemClassLoader())

    fun start(): String {
        val url = server.getMethod("start").invoke(null) as String
        System.setProperty("jiuzhou.server.url", url)
        return url
    }

    /** The code the server printed for this phone. */
    fun smsCode(phone: String): String = server.getMethod("smsCode", String::class.java).invoke(null, phone) as String

    /** Runs the main looper (its clock moving on) until the condition holds, while the app calls the server. */
    fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for the app" }
            Thread.sleep(20)
        }
    }
}
