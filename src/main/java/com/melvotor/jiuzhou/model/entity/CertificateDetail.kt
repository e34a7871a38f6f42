/*
 * Holds full certificate details as immutable values; identifiers and status are strings while the
 * three time fields are Long.
 */
package com.melvotor.jiuzhou.model.entity

data class CertificateDetail(
    val album_id: String,
    val album_title: String,
    val code: String,
    val create_time: Long,
    val end_time: Long,
    val id: String,
    val idcard: String,
    val portrait_id: String,
    val portrait_url: String,
    val real_name: String,
    val seal_url: String,
    val start_time: Long,
    val status: String,
    val uid: String
)
