/*
 * Shows a popup that asks the user to either verify a face or exit. Outside taps and the back key
 * cannot close it. Both buttons report to one listener that is set through setListener().
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.widget.Button
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import razerdp.basepopup.BasePopupWindow

class VerifyFacePopup(context: Context) : BasePopupWindow(context) {

    private var listener: VerifyFaceListener? = null

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_verify_face)

        setAllowDismissWhenTouchOutside(false)
        // With back press disabled, the buttons are the only way out of this popup.
        setBackPressEnable(false)

        // Exit tells the listener before dismiss() runs; verify does not call dismiss().
        view.findViewById<Button>(R.id.btnExit).setOnClick {
            listener?.onExit()
            dismiss()
        }

        view.findViewById<Button>(R.id.btnVerify).setOnClick {
            // setListener() must be called before Verify is tapped, because the !! throws if no
            // listener is set.
            listener!!.onVerify()
        }

        return view
    }

    fun setListener(listener: VerifyFaceListener) {
        this.listener = listener
    }

    interface VerifyFaceListener {
        fun onVerify()
        fun onExit()
    }

}
