/*
 * Carries a user's account fields; sex, portrait_id, uname, verified, intro and userface are
 * mutable vars, and the rest are fixed.
 */
package com.melvotor.jiuzhou.model.entity

data class User(val uid:String,
                val phone:String,
                var sex:String,
                var portrait_id:Int,
                val token:String,
                var uname:String,
                val user_group_id:Int,
                var verified:Int,
                var intro:String,
                val is_sys_teacher:Int,
                var userface:String) {
}
