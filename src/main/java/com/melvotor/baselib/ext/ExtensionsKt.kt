/*
 * Extensions for the base layer: convert and execute chain a response stream through BaseFunc into
 * a BaseSubscriber, plus small helpers for adapters and views.
 */
package com.melvotor.baselib.ext

import android.view.View
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.rx.BaseSubscriber
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView
import com.trello.rxlifecycle.LifecycleProvider
import com.melvotor.baselib.model.BaseResp
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<BaseResp<T>>.convert(): Observable<T> {
  return this.flatMap(BaseFunc<T>())
}
/**
 * Work is subscribed on the io scheduler and delivered on the main thread, so subscriber callbacks
 * can touch the view; bindToLifecycle ends the stream with the provider's lifecycle.
 */
fun <T> Observable<BaseResp<T>>.execute(subscriber: BaseSubscriber<T>, lifecycleProvider: LifecycleProvider<*>) {
   this.convert().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
           .compose<T>(lifecycleProvider.bindToLifecycle())
           .subscribe(subscriber)

}

fun <T> BaseQuickAdapter<T, BaseViewHolder>.completeLoadMore(){
     // Resets the load-more view before marking loading complete.
     this.setLoadMoreView(SimpleLoadMoreView())
     this.loadMoreComplete()
 }

fun View.setOnClick(method: () -> Unit): View {

    setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                    method()
            }
        } )
     return this
}

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    /**
     * JvmName keeps this setter from clashing on the JVM with the setVisible extension below,
     * which has the same signature; false means GONE, not INVISIBLE.
     */
    @JvmName("setVisibleProperty") set(value) = setVisible(value)

fun View.setVisible(boolean: Boolean) {
    visibility = if (boolean) View.VISIBLE else View.GONE
}

