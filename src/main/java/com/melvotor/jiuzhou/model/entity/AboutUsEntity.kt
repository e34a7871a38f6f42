/*
 * Holds the about text as a single string.
 */
package com.melvotor.jiuzhou.model.entity

data class AboutUsEntity (val about : String  )
