/*
 * Carries a course's order values and is Serializable, so Java serialization can write instances.
 */
package com.melvotor.jiuzhou.model.entity

import java.io.Serializable

data class CourseOrder(val courseId:String,val cover:String,val title:String,
                       val courseHour: String,val followCount:String,
                       val teacherName:String,val price:Float):Serializable
