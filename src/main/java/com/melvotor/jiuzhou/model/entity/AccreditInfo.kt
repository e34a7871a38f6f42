package com.melvotor.jiuzhou.model.entity

/**
 * 认证详情
 */
data class AccreditInfo (

        val attach : String ,
        val attach_id : String ,
        val currency_category_id : String ,
        val currency_name : String ,
        val parent_currency_name : String ,
        val mhm_id : String ,
        val name : String ,
        val phone : String ,
        val school_name : String ,
        val teacher_category : String ,
        val teacher_category_name : String ,
        val uid : String ,
        val verified_status : Int,
        val address : String ,
        val attach_url : String ,
        val corporation : String ,
        val id : String ,
        val idcard : String ,
        val identity_id : String ,
        val identity_url : String ,
        val reason : String ,
        val school_code : String ,
        val title : String ,
        val teacher_level_name : String )
