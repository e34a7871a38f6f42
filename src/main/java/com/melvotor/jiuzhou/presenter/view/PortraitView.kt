/*
 * Fed by PortraitPresenter: the upload result, a saved notice, and one fixed error text for any
 * failed save.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.UploadFileResult

interface PortraitView : BaseView {
    fun showUploadedPortrait(result: UploadFileResult)
    fun onPortraitSaved()
    fun showPortraitError(msg: String)
}
