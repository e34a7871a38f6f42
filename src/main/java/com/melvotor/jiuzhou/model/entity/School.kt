package com.melvotor.jiuzhou.model.entity

/**
 * @description 所属学校
 */
data class School(
    val id: Int,
    val title: String
)
