package com.melvotor.baselib.util

/**
 * Colour lookup, the same as AppUtils.ResourceHelper's.
 */
object ResourceHelper {
    fun getColor(id: Int): Int = AppUtils.getColor2(id)
}
