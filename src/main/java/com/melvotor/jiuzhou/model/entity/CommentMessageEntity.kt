/*
 * Holds one page of comment messages along with its paging counts.
 */
package com.melvotor.jiuzhou.model.entity

data class CommentMessageEntity(
    val count: Int,
    val data: List<CommentMessage>,
    val limit: Int,
    val nowPage: Int,
    val totalPages: Int
) {
    /**
     * Each message's ctime is a String, unlike the Long ctime in Comment.
     */
    data class CommentMessage(
        val id: Int,
        val title: String,
        val body: String,
        val ctime: String
    )
}
