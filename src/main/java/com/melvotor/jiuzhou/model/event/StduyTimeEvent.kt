/*
 * Defines a field-less class whose instances carry nothing beyond their type.
 */
package com.melvotor.jiuzhou.model.event

class StduyTimeEvent     //学习时间事件
