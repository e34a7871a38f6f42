package com.melvotor.jiuzhou.model.entity

/**
 * 认证状态
 */
data class AcceditStatus (val verified_status:String)
