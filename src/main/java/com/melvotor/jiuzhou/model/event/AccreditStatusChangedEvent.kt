/*
 * Declares a class with no fields, so an instance carries nothing but its type.
 */
package com.melvotor.jiuzhou.model.event

class AccreditStatusChangedEvent     // 认证状态改变事件
