package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.MyExamEntity
import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
import java.text.SimpleDateFormat
import java.util.Date

class MyExamAdapter(layoutId: Int, data: MutableList<MyExamEntity.MyExamPager>)
    : a_2<MyExamEntity.MyExamPager, b_2>(layoutId, data) {
    override fun m(holder: b_2, examPager: MyExamEntity.MyExamPager) {
        val position = holder.layoutPosition
        // The cast requires llItem's parent to be a LinearLayout. The 10dp bottom margin goes only
        // on position z.size - 1 and is reset to 0 elsewhere.
        with(holder.itemView) {
            (findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as LinearLayout.LayoutParams).bottomMargin =
                    AppUtils.dpToPx(if (position == z.size - 1) 10 else 0)
            findViewById<TextView>(R.id.tvTitle).text = examPager.exams_paper_title
            // create_time is in seconds, scaled to milliseconds for Date.
            findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(examPager.create_time * 1000))
            findViewById<TextView>(R.id.tvScoreAndTime).text = "得分:${examPager.score}分  用时:${examPager.anser_time}分钟"
        }
    }
}
