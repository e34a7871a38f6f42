/*
 * Holds one comment record as a data class; most fields are fixed at creation, while
 * review_comment_count, review_vote_count and isvote are var and can change afterwards.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * Since equals and hashCode cover every field, changing a var field alters the hashCode. The
 * fields typed Any take any non-null value.
 */
data class Comment(
    val attitude: Any,
    val ctime: Long,
    val id: Int,
    val is_del: String,
    val is_secret: String,
    val oid: String,
    val parent_id: String,
    val pid: String,
    val userface: String,
    val professional: Any,
    val reply_uid: Int,
    val review_collect_count: String,
    var review_comment_count: Int,
    val review_description: String,
    val review_source: String,
    var review_vote_count: Int,
    val skill: Any,
    val star: String,
    val tid: String,
    val type: String,
    val uid: String,
    val yong: String,
    val username: String,
    var isvote: Int
)
