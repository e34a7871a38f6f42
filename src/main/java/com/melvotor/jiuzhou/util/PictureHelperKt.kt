package com.melvotor.jiuzhou.util

import android.app.Activity

fun openGalleryImage(activity: Activity, isCrop: Boolean, isShowCircle: Boolean) =
    PictureHelper.openGalleryImage(activity, isCrop, isShowCircle)
