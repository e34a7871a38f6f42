/*
 * Binds the user's exam records. Each row shows the paper title, the time the record was created,
 * and one line that combines score and anser_time.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.MyExamEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

class MyExamAdapter(layoutId: Int, data: MutableList<MyExamEntity.MyExamPager>)
    : BaseQuickAdapter<MyExamEntity.MyExamPager, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, examPager: MyExamEntity.MyExamPager) {
        val position = holder.layoutPosition
        // The cast requires llItem's parent to be a LinearLayout. The 10dp bottom margin goes only
        // on position mData.size - 1 and is reset to 0 elsewhere.
        with(holder.itemView) {
            (findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    AppUtils.dpToPx(if (position == mData.size - 1) 10 else 0)
            findViewById<TextView>(R.id.tvTitle).text = examPager.exams_paper_title
            // create_time is in seconds, so it is multiplied by 1000 to give the milliseconds Date
            // expects. It is shown without seconds in the default time zone.
            findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(examPager.create_time * 1000))
            // anser_time is labelled in minutes. For example, a score of 85 and an anser_time of
            // 30 give 得分:85分  用时:30分钟.
            findViewById<TextView>(R.id.tvScoreAndTime).text = "得分:${examPager.score}分  用时:${examPager.anser_time}分钟"
        }
    }
}
