/*
 * Shows one image per row by loading each URL string into the row's image view through
 * ImageLoader.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R

class ImageAdapter(layoutId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, url: String) {
        holder.itemView.let {
            ImageLoader.load(
                mContext, url, it.findViewById<ImageView>(
                    R.id.ivImg
                )
            )
        }
    }
}
