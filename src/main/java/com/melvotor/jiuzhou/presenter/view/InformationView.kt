/*
 * Shows a list of InformationFile entries, or an error message in their place.
 */
package com.melvotor.jiuzhou.presenter.view

import com.melvotor.baselib.mvp.view.BaseView
import com.melvotor.jiuzhou.model.entity.InformationFile

interface InformationView : BaseView {
    fun showFiles(files: List<InformationFile>)
    fun showFileError(msg: String)
}
