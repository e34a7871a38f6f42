/*
 * Holds one page of reminders with counts and paging fields, in the same shape as the
 * private-message page.
 */
package com.melvotor.jiuzhou.model.entity

data class RemindMessageEntity(
    val count: Int,
    val data: List<RemindMessage>,
    val limit: Int,
    val nowPage: Int,
    val totalPages: Int
) {
    /**
     * One reminder; its ctime stays a String and is not parsed here.
     */
    data class RemindMessage(
        val id: Int,
        val type_name: String,
        val body: String,
        val ctime: String
    )
}
