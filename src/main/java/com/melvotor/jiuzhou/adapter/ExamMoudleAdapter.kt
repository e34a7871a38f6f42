/*
 * Binds each ExamMoudle to a grid cell: its icon is loaded into the rounded cover, the cover is
 * sized from the screen dimensions, and the title is set. The size is set again on every bind, so
 * a recycled cell is always sized from the current screen values.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.TextView
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.ExamMoudle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.raphets.roundimageview.RoundImageView

class ExamMoudleAdapter(layoutId: Int, data: MutableList<ExamMoudle>)
    : BaseQuickAdapter<ExamMoudle, BaseViewHolder>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, examMoudle: ExamMoudle) {
        with(holder.itemView) {
            // The cover width is half of the screen width minus 30dp. On a 1080px screen where
            // 30dp is 90px, that gives (1080 − 90) / 2 = 495px.
            ImageLoader.load(mContext, examMoudle.icon, findViewById<RoundImageView>(R.id.ivCover))
            // two covers per row, 30dp of spacing in total
            findViewById<RoundImageView>(R.id.ivCover).layoutParams.width = (QMUIDisplayHelper.getScreenWidth(mContext) - AppUtils.dpToPx(30)) / 2
            // Height is 18% of QMUIDisplayHelper.getScreenHeight(mContext), truncated to whole pixels; a value of 2000
            // gives 360.
            findViewById<RoundImageView>(R.id.ivCover).layoutParams.height = (QMUIDisplayHelper.getScreenHeight(mContext) * 0.18).toInt()
            findViewById<TextView>(R.id.tvTitle).text = examMoudle.title
        }
    }
}
