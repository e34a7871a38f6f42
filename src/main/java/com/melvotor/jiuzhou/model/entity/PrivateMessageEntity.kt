/*
 * Holds one page of private messages together with their counts and paging fields.
 */
package com.melvotor.jiuzhou.model.entity

data class PrivateMessageEntity(
    val count: Int,
    val data: List<PrivateMessage>,
    val limit: Int,
    val nowPage: Int,
    val totalPages: Int
) {
    /**
     * One message; its mtime is kept as a String and is not parsed here.
     */
    data class PrivateMessage(
        val message_id: Int,
        val content: String,
        val mtime: String
    )
}
