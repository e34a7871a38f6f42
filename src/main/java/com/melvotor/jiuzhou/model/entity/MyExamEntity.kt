/*
 * Holds one page of MyExamPager rows with paging counters; count and totalRows stay strings.
 */
package com.melvotor.jiuzhou.model.entity

data class MyExamEntity(val count: String, val data: List<MyExamPager>, val gtLastPage: Boolean, val html: Any, val nowPage: Int, val totalPages: Int, val totalRows: String) {
    /**
     * create_time alone is a Long.
     */
    data class MyExamPager(val anser_time: Int, val create_time: Long, val exams_paper_id: Int, val exams_paper_title: String, val exams_users_id: String, val score: Int)
}
