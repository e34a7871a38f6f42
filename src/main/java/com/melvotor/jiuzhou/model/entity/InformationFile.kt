/*
 * Immutable file record of string fields; size alone is numeric, an Int capped at Int.MAX_VALUE.
 */
package com.melvotor.jiuzhou.model.entity

data class InformationFile(val ctime: String,
                           val extension: String,
                           val hash: String,
                           val name: String,
                           val size: Int,
                           val url: String)
