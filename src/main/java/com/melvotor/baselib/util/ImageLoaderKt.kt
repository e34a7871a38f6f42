package com.melvotor.baselib.util

import android.content.Context
import android.widget.ImageView

fun load(context: Context, uri: String, imageView: ImageView) = ImageLoader.load(context, uri, imageView)
