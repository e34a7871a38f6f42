/*
 * Summary record whose status alone is var, changeable after construction.
 */
package com.melvotor.jiuzhou.model.entity

data class Certificate(
    val album_id: Int,
    val album_title: String,
    val ctime: Long,
    var status: Int
)
