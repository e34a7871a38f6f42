/*
 * Holds seven read-only string fields of a pre-order.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * Backticks let the keyword package be used as a property name.
 */
data class WechatPreOrder(val appid: String,
                          val noncestr: String,
                          val `package`: String,
                          val partnerid: String,
                          val prepayid: String,
                          val sign: String,
                          val timestamp: String) {
}
