/*
 * Calls lazyLoad at most once between creation and onDestroy, at the first point where the
 * fragment is both created and marked visible, and reports visibility changes through
 * onVisibilityChanged. onActivityCreated covers a hint that was already true, and
 * setUserVisibleHint covers one that arrives after the view exists. onDestroy resets the flags, so
 * a reused instance loads again.
 */
package com.melvotor.baselib.common

import android.os.Bundle
import android.view.View

abstract class BaseLazyFragment : com.trello.rxlifecycle.components.support.RxFragment() {
    private var mIsVisible = false
    private var mRootView: View? = null
    private var mIsFirstLoad = true
    private var mUseRootCache = true

    private fun resetState() {
        mIsFirstLoad = true
        mUseRootCache = true
        mIsVisible = false
    }

    protected open fun onVisibilityChanged(isVisible: Boolean) {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (userVisibleHint) {
            if (mIsFirstLoad) {
                lazyLoad()
                mIsFirstLoad = false
            }
            onVisibilityChanged(true)
            mIsVisible = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        resetState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (mRootView == null) mRootView = view
        val v = if (mUseRootCache) mRootView else view
        super.onViewCreated(v!!, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hints that arrive before the first onViewCreated return early here, and
        // onActivityCreated acts on them instead.
        mRootView ?: return
        if (mIsFirstLoad && isVisibleToUser) {
            lazyLoad()
            mIsFirstLoad = false
        }
        if (isVisibleToUser) {
            mIsVisible = true
            onVisibilityChanged(true)
        } else if (mIsVisible) {
            mIsVisible = false
            onVisibilityChanged(false)
        }
    }

    protected abstract fun lazyLoad()

    open fun releaseView() {}

    open fun isLazyLoad(): Boolean = true


    override fun onDestroyView() {
        super.onDestroyView()
        releaseView()
    }
}
