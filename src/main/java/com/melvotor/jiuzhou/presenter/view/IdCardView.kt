/*
 * Adds one callback that receives an IDCard object to show.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.IDCard

interface IdCardView : BaseView {
    fun showIdCard(data: IDCard)
}
