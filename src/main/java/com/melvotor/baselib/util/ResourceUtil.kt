package com.melvotor.baselib.util

/**
 * Resource helpers for list rows, the same as AppUtils'.
 */
object ResourceUtil {
    fun dpToPx(dpValue: Int): Int = AppUtils.dpToPx(dpValue)

    fun getColor2(id: Int): Int = AppUtils.getColor2(id)
}
