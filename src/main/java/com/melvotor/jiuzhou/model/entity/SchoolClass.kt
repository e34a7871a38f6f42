package com.melvotor.jiuzhou.model.entity

/**
 * Immutable value record: an album_title with integer id and status.
 */
data class SchoolClass(
    val album_title: String,
    val id: Int,
    val status: Int
)
