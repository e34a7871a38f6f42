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

/**
 * The form the exam screens build a question in: the right answer stands for a choice or a
 * true/false question alike; the analysis is not shown.
 */
fun Question(id: String, title: String, isPanDuan: Boolean, answers: List<String>, correctAnswer: String,
             userAnswer: String, analysis: CharSequence) =
    Question(id = id, content = title, isJudge = isPanDuan, options = answers, optionsRightAnswer = correctAnswer,
        judgeRightAnswer = correctAnswer, yourAnswer = userAnswer)
