/*
 * Exposes two fixed integer codes, 401 for unauthorized and 1003 for an invalid token, only
 * through getters.
 */
package com.melvotor.baselib.common

class ResultCode {
    companion object{
        private const val CODE_UNAUTHORIZED = 401
        private const val CODE_INVALID_TOKEN = 1003

        fun getUnauthorizedCode(): Int{
            return CODE_UNAUTHORIZED
        }

        fun getInvalidTokenCode(): Int{
            return CODE_INVALID_TOKEN
        }
    }




}
