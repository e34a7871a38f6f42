/*
 * Receives pages of SystemMessage items with a last-page flag, an error text, and a signal that
 * loading finished.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity

interface SystemMessageView : BaseView {
    fun showError(msg: String)
    fun showSystemMessages(messages: List<SystemMessageEntity.SystemMessage>, isLastPage: Boolean)
    fun onLoadComplete()
}
