/*
 * Defines an empty class, so an instance means no more than its type.
 */
package com.melvotor.jiuzhou.model.event

class PayCourseSuccessEvent     //课程付费成功事件
