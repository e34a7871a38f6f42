/*
 * Holds one page of exam papers: count, nowPage, totalPages, totalRows and gtLastPage describe the
 * paging, and data lists the papers on that page.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * 作用:考试试卷实体类
 */
data class ExamPagerEntity(
    val count: String,
    val data: List<ExamPager>,
    val gtLastPage: Boolean,
    val nowPage: Int,
    val totalPages: Int,
    val totalRows: String
) {
    /**
     * Types are mixed here: start_time is a Long but end_time is a String, and score is Any, so
     * callers must check its runtime type before use.
     */
    data class ExamPager(
        val create_time: Long,
        val description: String,
        val end_time: String,
        val exams_count: Int,
        val exams_limit: Int,
        val exams_module_id: Int,
        val exams_module_title: String,
        val exams_paper_id: String,
        val exams_paper_title: String,
        val exams_subject_id: Int,
        val is_del: String,
        val is_rand: String,
        val level: String,
        val level_title: String,
        val paper_subject: String,
        val paper_subject_fullpath: String,
        val questions_count: Int,
        val reply_time: Int,
        val score: Any,
        val sort: String,
        val start_time: Long,
        val update_time: Long
    )
}
