/*
 * Screen callbacks that BaseSubscriber calls to hide loading, report completion and show errors.
 */
package com.melvotor.baselib.mvp.view

interface BaseView {

   fun onLoadFinished(isSuccess:Boolean)
   fun hideLoading()
   fun showLoading()
   fun onError(errorMsg: String)
}
