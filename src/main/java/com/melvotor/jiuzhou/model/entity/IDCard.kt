/*
 * Immutable record of four string fields; generated equality compares all four.
 */
package com.melvotor.jiuzhou.model.entity

data class IDCard (val idcard: String, val identity_back_id: String, val identity_id: String, val realname: String) {
}
