/*
 * Holds a course's detail values; as a plain class it gets no generated equals, hashCode or copy.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * isBuy is the only var, so only it can change after construction.
 */
class CourseDetail(val video_title: String, val video_category: String, val video_binfo: String, val cover: String, val video_category_name
: String, val video_address: String, val video_scre: Int, val video_score_rate: Float,
                   val type: Int, val follower_count: String, val teacher_id: String, val video_count: String,
                   val video_comment_count: Int, val teacher_name: String, var isBuy: Int,
                   val is_open: Int, val t_price: Float)
