/*
 * Holds the server base URL and the upload and agreement URLs appended to it.
 */
package com.melvotor.jiuzhou.api

class ApiConstant {
    companion object {
        // The system property jiuzhou.server.url points the app at another server, such as a local one.
        var BASE_SERVER_URL = System.getProperty("jiuzhou.server.url") ?: "http://server.example/"
            private set
        /**
         * Built once when the companion initializes, so these follow BASE_SERVER_URL as it stood
         * then; private setters bar outside changes.
         */
        var UPLOAD_FILE_URL = BASE_SERVER_URL + "index.php?app=widget&mod=Upload&act=saveFile"
            private set
        var REGISTER_AGREEMENT_PROTOCOL_URL = BASE_SERVER_URL + "view/registerAgreement.html"
            private set
        var PAYMENT_AGREEMENT_PROTOCOL_URL = BASE_SERVER_URL + "view/paymentAgreement.html"
            private set
    }
}
