package com.kotlin.base.rx

/**
 * An answer with a nonzero code, or a failure wrapped with code 0 and the network-error text.
 */
class BaseException(val code: Int, val msg: String) : Throwable(msg)
