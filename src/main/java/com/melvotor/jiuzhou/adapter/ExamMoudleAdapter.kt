package com.melvotor.jiuzhou.adapter

import android.widget.TextView
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.ExamMoudle
import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.raphets.roundimageview.RoundImageView

class ExamMoudleAdapter(layoutId: Int, data: MutableList<ExamMoudle>)
    : a_2<ExamMoudle, b_2>(layoutId, data) {

    /**
     * Sizes are written on every bind, so each recycled row's cover gets the same dimensions
     * whatever it held before.
     */
    override fun m(holder: b_2, examMoudle: ExamMoudle) {
        with(holder.itemView) {
            ImageLoader.load(w, examMoudle.icon, findViewById<RoundImageView>(R.id.ivCover))
            // two covers per row, 30dp of spacing in total
            findViewById<RoundImageView>(R.id.ivCover).layoutParams.width = (QMUIDisplayHelper.f(w) - AppUtils.dpToPx(30)) / 2
            // Height is 18% of QMUIDisplayHelper.e(w), truncated to whole pixels; a value of 2000
            // gives 360.
            findViewById<RoundImageView>(R.id.ivCover).layoutParams.height = (QMUIDisplayHelper.e(w) * 0.18).toInt()
            findViewById<TextView>(R.id.tvTitle).text = examMoudle.title
        }
    }
}
