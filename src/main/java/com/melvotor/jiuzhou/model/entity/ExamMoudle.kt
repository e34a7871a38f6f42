/*
 * Holds one exam module's values, with every field kept as a String.
 */
package com.melvotor.jiuzhou.model.entity

data class ExamMoudle(val btn_text:String,val description:String, val exams_module_id:String,
                      val icon:String , val is_practice:String, val pid:String,val sort:String,val title:String)
