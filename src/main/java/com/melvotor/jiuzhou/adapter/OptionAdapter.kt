/*
 * Lists a question's answer options as selectable rows and reports taps on tvOption through the
 * item-child click listener. Highlighting follows the given answer when there is one. Otherwise it
 * follows selectedPosition, which the owner sets with selectPosition after a tap.
 */
package com.melvotor.jiuzhou.adapter

import android.text.TextUtils

import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.util.TextUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_option.view.*

class OptionAdapter(resId: Int, data: List<String>, private val answer: String) : BaseQuickAdapter<String, BaseViewHolder>(resId, data) {
    // The row index picked by the user before an answer is stored, or -1 for none, so no row is
    // selected at first.
    private var selectedPosition = -1
    override fun convert(holder: BaseViewHolder, option: String) {
        holder.itemView.run {
            val pos = holder.layoutPosition
            tvOption.text = TextUtil.removeMatches(option)
            // With an empty answer, the highlight tracks the local pick. Otherwise the option
            // whose first character equals answer is selected. For example, answer "B" highlights
            // "B.xxx".
            if (TextUtils.isEmpty(answer)) {
                tvOption.isSelected = pos == selectedPosition
            } else {
                tvOption.isSelected = answer == option[0].toString()
            }
        }
        holder.addOnClickListener(R.id.tvOption)
    }

    fun selectPosition(position: Int) {
        // Every row is rebound so the previously selected row is cleared along with the new one
        // being set.
        selectedPosition = position
        notifyDataSetChanged()
    }
}
