/*
 * Adds to BaseView one callback taking an AccreditInfo for display.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.AccreditInfo

interface AccreditInfoView : BaseView {
    fun showAccreditInfo(info: AccreditInfo)
}
