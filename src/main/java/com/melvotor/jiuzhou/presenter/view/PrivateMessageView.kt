/*
 * Receives pages of PrivateMessage items with a last-page flag, an error text, and a no-argument
 * signal that loading has finished.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.PrivateMessageEntity

interface PrivateMessageView : BaseView {
    fun showError(msg: String)
    fun showPrivateMessages(messages: List<PrivateMessageEntity.PrivateMessage>, isLastPage: Boolean)
    fun onLoadComplete()
}
