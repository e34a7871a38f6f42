/*
 * Shows a fixed download-finished notice built from popup_download_complete; tapping tvKnown
 * dismisses it, and no other view is wired to an action here.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import razerdp.basepopup.BasePopupWindow

class DownloadCompleteTipPopup(context: Context) : BasePopupWindow(context) {
    override fun onCreateContentView(): View {
        val v = createPopupById(R.layout.popup_download_complete)
        val tvMessage = v.findViewById(R.id.tvMessage) as TextView
        val tvKnown = v.findViewById(R.id.tvKnown) as TextView
        tvKnown.setOnClick { dismiss() }
        return v
    }
}
