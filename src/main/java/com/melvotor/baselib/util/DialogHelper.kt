/*
 * Wraps QMUI dialog builders. One helper builds a two-button message dialog with optional
 * listeners. The other builds a tip dialog that closes itself after a delay and then runs a
 * callback.
 */
package com.melvotor.baselib.util

import android.content.Context
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

object DialogHelper {

    fun showMessageDialog(
        context: Context,
        message: String,
        leftText: String,
        leftListener: QMUIDialogAction.ActionListener?,
        rightText: String,
        rightListener: QMUIDialogAction.ActionListener?,
        rightHighlight: Boolean = false,
        title: String = ""
    ) {
        val builder = QMUIDialog.MessageDialogBuilder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        // The left action closes the dialog before its listener runs. The right one calls its
        // listener first and dismisses afterwards.
        builder.addAction(leftText) { dialog, index ->
            dialog.dismiss()
            leftListener?.onClick(dialog, index)
        }
        // rightHighlight only switches the action property argument from 0 to 2.
        builder.addAction(0, rightText, if (rightHighlight) 2 else 0) { dialog, index ->
            rightListener?.onClick(dialog, index)
            dialog.dismiss()
        }
        builder.show()
    }

    fun showTimedTip(context: Context, messageRes: Int, afterDismiss: () -> Unit, delay: Int = 2000) {
        val builder = QMUITipDialog.Builder(context)
        builder.setTipWord(AppUtils.getString(messageRes))
        builder.setIconType(2)
        val dialog = builder.create()
        dialog.show()
        // After delay milliseconds (2000 by default) on a BaseApp handler, the tip is dismissed
        // and then afterDismiss runs.
        AppUtils.postDelayed(Runnable {
            dialog.dismiss()
            afterDismiss()
        }, delay)
    }
}
