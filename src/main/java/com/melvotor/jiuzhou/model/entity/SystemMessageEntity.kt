/*
 * Wraps a list of SystemMessage items in data, alongside count, limit, nowPage and totalPages;
 * count is a String while the other three are Int.
 */
package com.melvotor.jiuzhou.model.entity

data class SystemMessageEntity(
    val count: String,
    val limit: Int,
    val nowPage: Int,
    val totalPages: Int,
    val data: List<SystemMessage>
) {
    /**
     * One entry of data; is_read and ctime are Strings, not Boolean or time types.
     */
    data class SystemMessage(
        val appname: String,
        val body: String,
        val ctime: String,
        val id: Int,
        val is_read: String,
        val node: String,
        val title: String,
        val type_name: String,
        val uid: String
    )
}
