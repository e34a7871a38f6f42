/*
 * Immutable hot search entry; every field, count included, is held as a String.
 */
package com.melvotor.jiuzhou.model.entity

data class HotSearch(val count: String, val ctime: String, val id: String, val text: String)
