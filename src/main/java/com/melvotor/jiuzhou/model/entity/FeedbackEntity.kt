/*
 * Holds one page of user feedback: count and totalPages describe the paging, and data lists the
 * entries.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * 作用:用户反馈实体类
 */
data class FeedbackEntity(
    val count: Int,
    val totalPages: Int,
    val data: List<Feedback>
) {
    /**
     * ctime is a Long, while id, uid and is_open are kept as Strings.
     */
    data class Feedback(
        val contact_way: String,
        val content: String,
        val cover: String,
        val ctime: Long,
        val id: String,
        val is_open: String,
        val type: String,
        val uid: String,
        val uname: String
    )
}
