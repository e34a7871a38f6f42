/*
 * Holds one course's listing data, including cover, counts, live status, start time, teacher and
 * price, and can be written through Java serialization.
 */
package com.melvotor.jiuzhou.model.entity

import java.io.Serializable

/**
 * Only name and cur_count can be reassigned, and teacher_name is the only nullable field,
 * defaulting to null when omitted.
 */
data class Course(
        val cover: String,
        val follower_count: Int,
        val id: String,
        var name: String,
        val type: Int,
        val video_count: Int,
        val video_intro: String,
        val video_title: String,
        val live_status: Int,
        val video_binfo: String,
        val video_category_name: String,
        var cur_count: Int,
        val base_currency_name: String,
        val startDate: Long,
        val teacher_name: String? = null,
        val is_open: Int,
        val t_price: Float
) : Serializable
