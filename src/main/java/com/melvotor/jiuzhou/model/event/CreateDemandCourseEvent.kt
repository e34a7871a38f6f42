/*
 * Defines a class without fields, so instances signal only through their type.
 */
package com.melvotor.jiuzhou.model.event

class CreateDemandCourseEvent     //创建随到课成功事件
