/*
 * Shows download progress in a popup that touching outside does not close; in this code only
 * Cancel closes it, after notifying the optional cancel listener. tvProgress and progressBar are
 * bound in onCreateContentView, so resetProgress must be called only after that.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import razerdp.basepopup.BasePopupWindow

class DownloadPopup(context: Context) : BasePopupWindow(context) {

    private lateinit var tvProgress: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * Read when Cancel is tapped, so whichever listener was set last is the one notified; with
     * none set, Cancel only dismisses.
     */
    private var cancelListener: View.OnClickListener? = null

    fun setCancelListener(onClickListener: View.OnClickListener) {
        this.cancelListener = onClickListener
    }

    override fun onCreateContentView(): View {
        val v = createPopupById(R.layout.popup_download)
        tvProgress = v.findViewById(R.id.tvProgress)
        progressBar = v.findViewById(R.id.progressBar)

        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClick {
            // The cancel listener gets the tvCancel view and runs before dismiss() is called.
            cancelListener?.onClick(v.findViewById<TextView>(R.id.tvCancel))
            dismiss()
        }
        setAllowDismissWhenTouchOutside(false)
        return v
    }

    fun resetProgress(){
        progressBar.progress = 0
        tvProgress.text = "0%"
    }
}
