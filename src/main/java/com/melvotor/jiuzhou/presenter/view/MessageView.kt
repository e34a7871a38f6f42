/*
 * Adds one callback that shows a plain text message.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView

interface MessageView : BaseView {
    fun showMessage(msg: String)
}
