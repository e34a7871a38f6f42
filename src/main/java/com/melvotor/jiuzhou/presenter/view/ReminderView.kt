/*
 * Receives pages of RemindMessage entries with a last-page flag, an error text, and a signal that
 * loading finished.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.RemindMessageEntity

interface ReminderView : BaseView {
    fun showError(msg: String)
    fun showReminders(reminders: List<RemindMessageEntity.RemindMessage>, isLastPage: Boolean)
    fun onLoadComplete()
}
