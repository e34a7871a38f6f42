/*
 * Binds help-center rows, each showing one question with a "Q、" prefix above its answer.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.HelpCenterQuestion
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 帮助中心问题列表
 */
class HelpCenterQuestionAdapter(layoutId: Int, data: MutableList<HelpCenterQuestion>)
    : BaseQuickAdapter<HelpCenterQuestion, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, question: HelpCenterQuestion) {
        with(holder.itemView) {
            // The first row sits 12dp from the top and later rows get 1dp, which leaves a thin gap
            // between entries. Setting the margin on every bind also resets recycled views.
            val position = holder.layoutPosition
            (layoutParams as RecyclerView.LayoutParams).topMargin =
                AppUtils.dpToPx(if (position == 0) 12 else 1)
            findViewById<TextView>(R.id.tvQuestion).text = "Q、${question.ttile}"
            findViewById<TextView>(R.id.tvAnswer).text = question.answer
        }
    }
}
