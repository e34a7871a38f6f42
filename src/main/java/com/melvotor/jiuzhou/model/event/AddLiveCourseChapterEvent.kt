/*
 * Declares an empty class, so instances differ from others only by type.
 */
package com.melvotor.jiuzhou.model.event

class AddLiveCourseChapterEvent     //添加直播课章节事件
