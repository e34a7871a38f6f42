/*
 * Holds a user's profile as immutable values, including school entries and album titles.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * @description 用户详细信息
 */
data class PersonalInfo(
    val avatar_original: String,
    val intro: String,
    val phone: String,
    val school: List<School>,
    val sex: Int,
    val uid: String,
    val uname: String,
    val album_titles: List<String>
) {
    /**
     * A different type from the package-level School, so the two cannot be used interchangeably.
     */
    data class School(
        val title: String,
        val id: Int
    )
}
