/*
 * Models one exam as nested immutable value objects: the paper's metadata, its option set listing
 * every question with the four choices, correct answers and user answers, and a timing and score
 * record. Being data classes, all of them get structural equals, hashCode, toString and copy.
 */
package com.melvotor.jiuzhou.model.entity

data class Exam(
        val isPractice: Int,
        val paper: Paper,
    val paper_options: PaperOptions,
    val answerData: AnswerData
) {
    /**
     * Many number-like fields here, such as score, sort and level, are Strings, so callers must
     * convert them before doing arithmetic or numeric comparison.
     */
    data class Paper(
        val create_time: String,
        val description: String,
        val end_time: String,
        val exams_count: Int,
        val exams_limit: Int,
        val exams_module_id: Int,
        val exams_module_title: String,
        val exams_paper_id: Int,
        val exams_paper_title: String,
        val exams_subject_id: Int,
        val is_del: String,
        val is_rand: String,
        val level: String,
        val level_title: String,
        val paper_subject: String,
        val paper_subject_fullpath: String,
        val questions_count: Int,
        val reply_time: Int,
        val score: String,
        val sort: String,
        val start_time: String,
        val update_time: String
    )

    /**
     * questions_count is stored apart from options_questions_data, and nothing here keeps it equal
     * to the list's size.
     */
    data class PaperOptions(
        val exams_paper_id: Int,
        val exams_paper_options_id: String,
        val options_questions_data: List<OptionQuestionData>,
        val questions_count: Int,
        val score: String
    ) {
        /**
         * analyze and exams_point_title are typed Any, so readers must cast them;
         * answer_true_option and user_answer are compared as Lists, which means order matters.
         */
        data class OptionQuestionData(
            val analyze: Any,
            val answer_options: AnswerOptions,
            val content: String,
            val create_time: String,
            val exams_module_id: Int,
            val exams_module_title: String,
            val exams_point_id: Int,
            val exams_point_title: Any,
            val exams_question_id: String,
            val exams_question_type_id: Int,
            val exams_question_type_title: String,
            val exams_subject_id: Int,
            val is_collect: Int,
            val is_del: String,
            val is_do: Int,
            val level: String,
            val level_title: String,
            val question_subject: String,
            val question_subject_fullpath: String,
            val type_info: TypeInfo,
            val update_time: String,
            val answer_true_option: List<String>,
            val user_answer: List<String>
        ) {
            /**
             * Holds exactly four fixed choices, A to D.
             */
            data class AnswerOptions(
                val A: String,
                val B: String,
                val C: String,
                val D: String
            )

            /**
             * exams_question_type_id is a String here but an Int on OptionQuestionData.
             */
            data class TypeInfo(
                val exams_question_type_id: String,
                val question_type_key: String,
                val question_type_title: String
            )
        }
    }

    /**
     * The score is an Int here but a String on Paper; nothing checks that end_time is not before
     * start_time.
     */
    data class AnswerData(val start_time:Long, val end_time:Long,val score:Int)

}
