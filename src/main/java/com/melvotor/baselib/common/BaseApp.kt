package com.melvotor.baselib.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.multidex.MultiDexApplication

open class BaseApp : MultiDexApplication() {
    // Taken when the object is built, on the main thread, so it names the main thread.
    open val threadId: Long = Process.myTid().toLong()

    open fun createHandler(): Handler {
        return Handler(Looper.getMainLooper())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        androidx.multidex.MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // context is set only here. Reading it before onCreate throws
        // UninitializedPropertyAccessException.
        context = this
    }

    companion object {
        lateinit var context: Context
        /**
         * This is a separately constructed object, not the running application stored in context.
         */
        val instance = BaseApp()
    }
}
