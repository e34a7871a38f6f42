/*
 * Holds eight immutable upload-configuration values; data class equality and copy cover every
 * field.
 */
package com.melvotor.jiuzhou.model.entity

data class AliyunOssConfig(
    val accessid: String,
    val callback: String,
    val dir: String,
    val expire: Int,
    val host: String,
    val key: String,
    val policy: String,
    val signature: String,
)
