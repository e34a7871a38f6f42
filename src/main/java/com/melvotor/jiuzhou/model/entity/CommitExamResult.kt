/*
 * Wraps one integer id in a data class with value equality.
 */
package com.melvotor.jiuzhou.model.entity

data class CommitExamResult(
    val id:Int
)
