/*
 * Holds the details of one uploaded attachment as an immutable value. Every property is a
 * read-only val, so a changed record has to be built with the generated copy function.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * Equality and hashCode are generated from all twenty-two constructor properties, so two results
 * differ if any single field differs, including size, which is held as text.
 */
data class UploadFileResult(val app_name: String,
                            val attach_id: Int,
                            val attach_type: String,
                            val ctime: Int,
                            val extension: String,
                            val from: String,
                            val hash: String,
                            val height: Int,
                            val input_id: String,
                            val is_del: Int,
                            val key: String,
                            val name: String,
                            val private: Int,
                            val row_id: String,
                            val save_name: String,
                            val save_path: String,
                            val size: String,
                            val src: String,
                            val table: String,
                            val type: String,
                            val uid: Int,
                            val width: Int) {

}
