/*
 * Holds one help-center entry as two strings, answer and ttile.
 */
package com.melvotor.jiuzhou.model.entity

data class HelpCenterQuestion(
    val answer: String,
    val ttile: String
)
