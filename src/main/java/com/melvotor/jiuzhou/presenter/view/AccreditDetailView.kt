/*
 * Adds to BaseView one callback that receives an AccreditInfo to show.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.AccreditInfo

interface AccreditDetailView : BaseView {
    fun showAccreditDetail(accredit: AccreditInfo)
}
