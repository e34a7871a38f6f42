package com.melvotor.jiuzhou.ui

import android.view.View

/** The views of the windows open over the screen (popups, dialogs), found through the window manager. */
object PopupViews {
    fun all(id: Int): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val names = global.getMethod("getViewRootNames").invoke(instance) as Array<String>
        return names.mapNotNull { (global.getMethod("getRootView", String::class.java).invoke(instance, it) as View).findViewById<View>(id) }
            .filter { it.isShown }
    }

    fun find(id: Int): View? = all(id).firstOrNull()
}
