package com.melvotor.jiuzhou.model.entity

/**
 * 学习时间
 */
data class StudyTime(
    var today_time: Int,
    var total_time: Int
)
