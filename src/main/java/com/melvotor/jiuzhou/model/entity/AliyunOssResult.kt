/*
 * Pairs a code and message with one nested Result record.
 */
package com.melvotor.jiuzhou.model.entity

data class AliyunOssResult(
    val code: Int,
    val data: Result,
    val msg: String
){
    /**
     * Plain class: equality compares references, not fields.
     */
    class Result(
        val attach_id: Int,
        val ctime: Int,
        val name: String,
        val save_name: String,
        val save_path: String,
        val size: Int,
        val type: String,
        val uid: Int
    )
}
