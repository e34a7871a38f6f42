/*
 * Declares a class with no state, so only its type carries meaning.
 */
package com.melvotor.jiuzhou.model.event

class RecommitAccreditEvent     //重新认证事件
