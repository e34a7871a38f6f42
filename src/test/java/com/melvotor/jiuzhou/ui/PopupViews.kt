/*
 * Finds views in every window root known to the platform's WindowManagerGlobal, which is hidden
 * API and so is reached by reflection. This lets popups and dialogs outside an activity's own
 * hierarchy be searched. It also taps dialog entries by their text.
 */
package com.melvotor.jiuzhou.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvotor.jiuzhou.Backend
import org.robolectric.shadows.ShadowDialog

/** The views of the windows open over the screen (popups, dialogs), found through the window manager. */
object PopupViews {
    /**
     * Each root is searched for the id, and roots without it are dropped. Of the matches, only
     * views that are shown are kept, so a hidden popup is skipped.
     */
    fun all(id: Int): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val names = global.getMethod("getViewRootNames").invoke(instance) as Array<String>
        return names.mapNotNull { (global.getMethod("getRootView", String::class.java).invoke(instance, it) as View).findViewById<View>(id) }
            .filter { it.isShown }
    }

    fun find(id: Int): View? = all(id).firstOrNull()

    /** Taps the item or action with this text in the QMUI dialog on top, once the dialog shows it. */
    fun pickInDialog(text: String) {
        // Both conditions are awaited because the dialog may already be showing before its items
        // are bound.
        Backend.await { ShadowDialog.getLatestDialog()?.isShowing == true && find(ShadowDialog.getLatestDialog().window!!.decorView, text) != null }
        var item: View = find(ShadowDialog.getLatestDialog().window!!.decorView, text)!!
        // a QMUI dialog item or action reacts to its own performClick
        while (!item.isClickable && item.parent is View) item = item.parent as View
        item.performClick()
        Backend.await { true }
    }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}
