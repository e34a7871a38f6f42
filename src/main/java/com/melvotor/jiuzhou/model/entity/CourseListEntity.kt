/*
 * Holds one page of Course items together with its paging counters.
 */
package com.melvotor.jiuzhou.model.entity

data class CourseListEntity(val count: Int, val gtLastPage: Boolean, val html: String, val nowPage: Int, val totalPages: Int, val totalRows: Int, val data: List<Course>)
