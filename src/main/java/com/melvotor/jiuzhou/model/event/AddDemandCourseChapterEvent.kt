/*
 * Defines a field-less class whose only information is its own type.
 */
package com.melvotor.jiuzhou.model.event

class AddDemandCourseChapterEvent     //添加随到课章节事件
