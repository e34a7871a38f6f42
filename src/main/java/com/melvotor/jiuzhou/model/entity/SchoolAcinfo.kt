/*
 * Holds one school record as an immutable data class; every field, including id and status, is a
 * non-null String.
 */
package com.melvotor.jiuzhou.model.entity

data class SchoolAcinfo(
    val address: String,
    val attach_id: String,
    val attach_url: String,
    val corporation: String,
    val id: String,
    val idcard: String,
    val identity_id: String,
    val identity_url: String,
    val phone: String,
    val reason: String,
    val school_code: String,
    val status: String,
    val title: String
)
