/*
 * Small string helpers: fixed two-decimal formatting, an 11-digit pattern check, and tag
 * stripping.
 */
package com.melvotor.jiuzhou.util

import java.text.DecimalFormat
import java.util.regex.Matcher
import java.util.regex.Pattern

object TextUtil {

    fun formatTwoDecimals(d:Double) : String{
         val df = DecimalFormat("0.00")  //创建格式化对象
         return df.format(d)  //格式化处理数字
    }

    fun isMatch(s: String): Boolean {
        // The pattern needs 1, then a digit from 3 to 9, then nine more digits, so "13812345678"
        // passes. The anchors make find() behave as a whole-string match.
        val p: Pattern = Pattern.compile("^1[3-9]\\d{9}$")
        val m: Matcher = p.matcher(s) //获取 matcher 对象

        return m.find()
    }

    fun removeMatches(text:String) :String{
        // For example, "<b>Hi</b>" becomes "Hi".
        val regex = Regex("<[^>]*>")
        return text.replace(regex, "")
    }
}
