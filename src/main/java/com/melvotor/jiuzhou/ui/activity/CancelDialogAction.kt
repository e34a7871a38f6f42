/*
 * Dialog action listener that only dismisses the QMUI dialog it is attached to, used for cancel
 * buttons.
 */
package com.melvotor.jiuzhou.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class CancelDialogAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
