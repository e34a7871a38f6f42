/*
 * Carries one read-only boolean that says whether the payment succeeded.
 */
package com.melvotor.jiuzhou.model.event

class WechatPayEvent(val isSuccess: Boolean)
