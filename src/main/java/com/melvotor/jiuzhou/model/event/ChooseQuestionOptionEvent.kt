/*
 * Holds a question id and an answer string, both set once at construction.
 */
package com.melvotor.jiuzhou.model.event

class ChooseQuestionOptionEvent(val questionId: String, val answer: String) {

}
