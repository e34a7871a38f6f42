/*
 * Immutable data holders group three option lists: currency categories, schools and teacher
 * levels. Categories form a tree exactly three levels deep, because CurrencyCategory holds Child
 * entries, each Child holds ChildX entries, and ChildX has no child list.
 */
package com.melvotor.jiuzhou.model.entity

data class TeacherAccredit(val currency_category: List<CurrencyCategory>, val school: List<School>, val teacher_level: List<TeacherLevel>) {

    data class TeacherLevel(val id: Int, val title: String)

    /**
     * Only at this top level is zy_currency_category_id an Int. Nested levels keep it as a String,
     * like every flag, pid and sort, so comparing ids across levels needs a conversion.
     */
    data class CurrencyCategory(val child: List<Child>, val is_choice_app: String,
                                val is_choice_pc: String, val is_choice_ranking: String, val is_h5_and_app: String,
                                val is_nav_left: String, val middle_ids: String, val pid: String, val sort: String,
                                val title: String, val zy_currency_category_id: Int) {

        data class Child(val child: List<ChildX>, val is_choice_app: String,
                         val is_choice_pc: String, val is_choice_ranking: String, val is_h5_and_app: String,
                         val is_nav_left: String, val middle_ids: String, val pid: String, val sort: String,
                         val title: String, val zy_currency_category_id: String) {

            /**
             * Leaf of the category tree: it has the same fields as Child but no child list, so
             * deeper nesting cannot be held.
             */
            data class ChildX(val `is_choice_app`: String, val `is_choice_pc`: String,
                              val `is_choice_ranking`: String, val `is_h5_and_app`: String,
                              val `is_nav_left`: String, val `middle_ids`: String, val pid: String, val sort: String,
                              val title: String, val zy_currency_category_id: String)
        }
    }

}
