package com.melvotor.jiuzhou.model.entity

/**
 * @description 问题
 */
data class Question(
    val id: String,
    val content: String,
    val isJudge: Boolean,
    val options: List<String>,
    val optionsRightAnswer: String,
    val judgeRightAnswer: String,
    var yourAnswer: String
)
