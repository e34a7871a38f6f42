/*
 * Declares an empty class, so its instances differ only by type.
 */
package com.melvotor.jiuzhou.model.event

class UpdatePersonalInfoEvent     //修改个人资料事件
