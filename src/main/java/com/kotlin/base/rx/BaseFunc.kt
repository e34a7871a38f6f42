/*
 * Maps a response wrapper to a stream: code 0 emits its data, and any other code fails with a
 * BaseException carrying that code and msg.
 */
package com.kotlin.base.rx

import com.melvotor.baselib.model.BaseResp
import rx.Observable
import rx.functions.Func1

class BaseFunc<T> : Func1<BaseResp<out T>, Observable<T>> {

    override fun call(t: BaseResp<out T>): Observable<T> {
        if (t.code != 0) {
            return Observable.error(BaseException(t.code, t.msg))
        }
        return rx.Observable.just(t.data)
    }

}
