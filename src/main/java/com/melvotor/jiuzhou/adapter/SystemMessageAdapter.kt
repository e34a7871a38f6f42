/*
 * Binds one system message row with its body, passed through TextUtil.removeMatches, and a
 * minute-precision timestamp. A tap on messageLayout is reported through the item-child click
 * listener. Unlike reminders, this row has no type label.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout

import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity
import com.melvotor.jiuzhou.util.TextUtil

import java.text.SimpleDateFormat
import java.util.Date
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_system_message.view.*

class SystemMessageAdapter(resId: Int, data: MutableList<SystemMessageEntity.SystemMessage>) : BaseQuickAdapter<SystemMessageEntity.SystemMessage, BaseViewHolder>(resId,data) {
    override fun convert(holder: BaseViewHolder, message: SystemMessageEntity.SystemMessage) {
        holder.itemView.run {
            message.run {
                // layoutPosition is used as is and compared with mData.size - 1 to detect the last
                // row.
                val pos = holder.layoutPosition
                //最后一项加底部距离
                var layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
                // Only the row at mData.size - 1 gets 10dp. Other rows are reset to 0 so a recycled
                // last row loses its margin.
                layoutParams.bottomMargin = AppUtils.dpToPx(if (pos == mData.size - 1) 10 else 0)
                tvContent.text = TextUtil.removeMatches(body)
                // ctime holds seconds. It is widened to Long and multiplied by 1000 for Date. For
                // example, ctime 120 gives 120000 ms.
                tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ctime.toLong() * 1000))
            }
        }
        // Registers messageLayout so the owner's child click listener receives the tapped row's
        // position.
        holder.addOnClickListener(R.id.messageLayout)
    }
}
