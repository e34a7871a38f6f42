/*
 * Pairs a Config holding one user_id with a list of CourseCatalog entries.
 */
package com.melvotor.jiuzhou.model.entity

data class LiveCourseCatalogEntity(val config: Config, val live: List<CourseCatalog>) {
    data class Config(val user_id: String)
}
