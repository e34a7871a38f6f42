/*
 * Binds one reminder row with its type name, a body cleaned by TextUtil.removeMatches, and a
 * minute-precision timestamp. A tap on messageLayout is reported through the item-child click
 * listener.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout

import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.RemindMessageEntity
import com.melvotor.jiuzhou.util.TextUtil

import java.text.SimpleDateFormat
import java.util.Date
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_remind_message.view.*

class RemindMessageAdapter(resId: Int, data: MutableList<RemindMessageEntity.RemindMessage>) : BaseQuickAdapter<RemindMessageEntity.RemindMessage, BaseViewHolder>(resId,data) {
    override fun convert(holder: BaseViewHolder, message: RemindMessageEntity.RemindMessage) {
        holder.itemView.run {
            message.run {
               // layoutPosition is used as is and compared against the data size to find the last
               // row.
               val pos = holder.layoutPosition
                //最后一项加底部距离
                var layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
                // Only the row at mData.size - 1 gets a 10dp bottom margin. Every other row is reset
                // to 0 so recycled rows lose it.
                layoutParams.bottomMargin = AppUtils.dpToPx(if (pos == mData.size - 1) 10 else 0)
                tvType.text = type_name
                tvContent.text = TextUtil.removeMatches(body)
                // ctime is converted to Long before multiplying, so the seconds-to-milliseconds
                // product is computed in Long. For example, ctime 60 gives 60000 ms.
                tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ctime.toLong() * 1000))
            }
        }
        // The whole message layout is registered as a child click target, so the owner receives
        // the row position.
        holder.addOnClickListener(R.id.messageLayout)
    }
}
