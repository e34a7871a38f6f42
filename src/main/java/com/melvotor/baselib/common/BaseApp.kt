package com.melvotor.baselib.common

import android.content.Context
import android.os.Handler
import android.os.Process
import androidx.multidex.MultiDexApplication

open class BaseApp : MultiDexApplication() {
    open val threadId: Long
        get() = Process.myTid().toLong()

    open fun createHandler(): Handler {
        return Handler()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        androidx.multidex.a_2.k(this)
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
