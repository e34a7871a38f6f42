/*
 * Runs three streams through BaseSubscriber, with a view that records every error text it is
 * given. A code-0 answer passes through BaseFunc and its data reaches onSuccess. A code-1 answer
 * reaches onError with the server's message. An IOException reaches onError as the network-error
 * text.
 */
package com.kotlin.base.rx

import com.melvotor.baselib.common.BaseApp
import com.melvotor.baselib.model.BaseResp
import com.melvotor.baselib.mvp.view.BaseView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import rx.Observable
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class BaseSubscriberTest {
    /**
     * Only onError records anything, and the loading callbacks stay empty because the test checks
     * texts alone.
     */
    private class RecordingView : BaseView {
        val errors = mutableListOf<String>()
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun onError(text: String) { errors.add(text) }
        override fun onLoadFinished(loading: Boolean) {}
    }

    @Test
    fun aNonzeroCodeReachesTheViewWithTheServersMessageAndAFailureWithTheNetworkText() {
        val view = RecordingView()
        var data: String? = null
        Observable.just(BaseResp(0, "", "ok")).flatMap(BaseFunc<String>())
            .subscribe(object : BaseSubscriber<String>(view) { override fun onSuccess(t: String) { data = t } })
        Observable.just(BaseResp(1, "密码错误", "")).flatMap(BaseFunc<String>())
            .subscribe(object : BaseSubscriber<String>(view) { override fun onSuccess(t: String) {} })
        Observable.error<String>(IOException("down"))
            .subscribe(object : BaseSubscriber<String>(view) { override fun onSuccess(t: String) {} })
        assertEquals("ok", data)
        // The order of the list follows the order of the subscriptions, and the first stream adds
        // no entry.
        assertEquals(listOf("密码错误", "网络异常，请检查网络后重试"), view.errors)
    }
}
