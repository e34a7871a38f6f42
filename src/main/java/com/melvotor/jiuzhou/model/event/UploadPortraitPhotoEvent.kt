/*
 * Defines a class with no fields, so only its type holds information.
 */
package com.melvotor.jiuzhou.model.event

class UploadPortraitPhotoEvent     //上传头像照片事件
