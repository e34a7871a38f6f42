package com.melvotor.baselib.ext

import android.view.View
import com.kotlin.base.rx.BaseFunc
import com.kotlin.base.rx.BaseSubscriber
import com.trello.rxlifecycle.LifecycleProvider
import com.melvotor.baselib.model.BaseResp
import rx.Observable

fun <T> Observable<BaseResp<T>>.convert(): Observable<T> {
  // flatMap with BaseFunc turns a nonzero response code into onError instead of onNext.
  return this.flatMap(BaseFunc<T>())
}
fun <T> Observable<BaseResp<T>>.excute(subscriber: BaseSubscriber<T>, lifecycleProvider: LifecycleProvider<*>) {
   // bindToLifecycle ends the stream when the provider reaches its matching end event.
   this.convert().subscribeOn(rx.p.a_2.b()).observeOn(rx.k.b.a_2.b())
           .compose<T>(lifecycleProvider.bindToLifecycle())
           .subscribe(subscriber)

}

fun <T> c.b.a.a.a.a_2<T, c.b.a.a.a.b_2>.loadMoreCompleted(){
     this.W(c.b.a.a.a.d.b_2())
     this.K()
 }

fun View.onClick(method: () -> Unit): View {

    setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                    method()
            }
        } )
     // Returns the view so calls can be chained.
     return this
}

fun View.setVisible(boolean: Boolean) {
    // GONE, not INVISIBLE, so a hidden view takes no layout space.
    visibility = if (boolean) View.VISIBLE else View.GONE
}
