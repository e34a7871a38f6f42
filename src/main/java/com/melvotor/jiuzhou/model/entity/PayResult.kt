/*
 * Pulls resultStatus and result out of the raw map, each falling back to an empty string when its
 * key is missing.
 */
package com.melvotor.jiuzhou.model.entity

/**
 * Alipay's answer to payV2: resultStatus "9000" is paid, "6001" cancelled by the user.
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String = rawResult["resultStatus"] ?: ""
    val result: String = rawResult["result"] ?: ""
}
