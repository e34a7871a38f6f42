/*
 * Application-wide helpers that reach the context, resources and handler through BaseApp.
 * runOnUiThread compares the calling thread id with the one stored in BaseApp, then runs the task
 * inline or posts it. One shared toast is reused for every message. Activity switches pair
 * startActivity with next or previous transition animations.
 */
package com.melvotor.baselib.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Handler
import android.os.Process
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.melvotor.baselib.R
import com.melvotor.baselib.common.BaseApp

object AppUtils {

    fun dpToPx(dpValue: Int): Int {
        val scale = getResource().displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getColor(id: Int): Int = getResource().getColor(id)

    fun getContext(): Context = BaseApp.context

    fun getHandler(): Handler = BaseApp.instance.createHandler()

    fun getMainThreadId(): Long = BaseApp.instance.threadId

    fun getResource(): Resources = getContext().resources

    fun getString(id: Int): String = getResource().getString(id)

    fun hideKeyboard(view: View) {
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun postDelayed(task: Runnable, delayMillis: Int) {
        getHandler().postDelayed(task, delayMillis.toLong())
    }

    fun runOnUiThread(task: Runnable) {
        // Process.myTid returns a kernel thread id, so this matches only if BaseApp stores the
        // main thread's id in that same form.
        if (Process.myTid().toLong() == getMainThreadId()) {
            task.run()
        } else {
            getHandler().post(task)
        }
    }

    fun showToast(msg: String) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT)
    }

    /**
     * This is created when AppUtils is first touched, so BaseApp.context must already be set by
     * then. Every call updates this same Toast object.
     */
    private val toast: Toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT)

    fun showToastWithDuration(msg: String, duration: Int) {
        with(toast) {
            setText(msg)
            setDuration(duration)
            show()
        }
    }

    fun startNextActivity(activity: Activity, intent: Intent, finish: Boolean) {
        activity.startActivity(intent)
        if (finish) activity.finish()
        // This is called after startActivity and the optional finish, so these animations stand in
        // for the default transition.
        activity.overridePendingTransition(R.anim.next_in, R.anim.next_out)
    }

    fun startPreviousActivity(activity: Activity, intent: Intent, finish: Boolean) {
        activity.startActivity(intent)
        if (finish) activity.finish()
        activity.overridePendingTransition(R.anim.previous_in, R.anim.previous_out)
    }
}
