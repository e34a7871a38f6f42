/*
 * Declares a data-free class whose type alone is the information it carries.
 */
package com.melvotor.jiuzhou.model.event

class CreateLiveCourseEvent     //创建直播课成功事件
