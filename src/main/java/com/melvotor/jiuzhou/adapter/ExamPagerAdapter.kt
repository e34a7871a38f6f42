/*
 * Binds exam paper rows that show the paper title and its update time. The last row gets extra
 * bottom space, and clicks on the start button go to the adapter's child-click listener.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.ExamPagerEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 试卷列表
 */
class ExamPagerAdapter(layoutId: Int, data: MutableList<ExamPagerEntity.ExamPager>)
    : BaseQuickAdapter<ExamPagerEntity.ExamPager, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, examPager: ExamPagerEntity.ExamPager) {
        with(holder.itemView) {
            // Only the last row gets a 10dp bottom margin. Every other row is reset to 0 so that a
            // recycled view does not keep it.
            val position = holder.layoutPosition
            (findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as RecyclerView.LayoutParams).bottomMargin =
                    AppUtils.dpToPx(if (position == mData.size - 1) 10 else 0)
            findViewById<TextView>(R.id.tvTitle).text = examPager.exams_paper_title
            // update_time is in seconds and is scaled to milliseconds for Date, then formatted in
            // the device's default time zone.
            findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(examPager.update_time * 1000))

            holder.addOnClickListener(R.id.btnStart)
        }
    }
}
