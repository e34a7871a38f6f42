/*
 * Holds a name and an ID card number as read-only strings set at construction.
 */
package com.melvotor.jiuzhou.model.event

class VerifyIDCardSuccessEvent(val name: String, val idcardNumber: String) {
}
