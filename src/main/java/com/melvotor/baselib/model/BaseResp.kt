/*
 * Generic response wrapper holding a numeric code, a message and a typed data payload.
 */
package com.melvotor.baselib.model

data class BaseResp<T>(val code: Int, val msg: String, val data: T)
