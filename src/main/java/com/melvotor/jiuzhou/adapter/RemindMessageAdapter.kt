package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout

import com.melvotor.baselib.util.ResourceUtil
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.RemindMessageEntity
import com.melvotor.jiuzhou.util.TextUtil

import java.text.SimpleDateFormat
import java.util.Date
import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
import kotlinx.android.synthetic.main.item_remind_message.view.*

class RemindMessageAdapter(resId: Int, data: MutableList<RemindMessageEntity.RemindMessage>) : a_2<RemindMessageEntity.RemindMessage, b_2>(resId,data) {
    override fun m(holder: b_2, message: RemindMessageEntity.RemindMessage) {
        holder.itemView.run {
            message.run {
               val pos = holder.layoutPosition
                //最后一项加底部距离
                var layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
                // Only the row at z.size - 1 gets a 10dp bottom margin. Every other row is reset
                // to 0 so recycled rows lose it.
                layoutParams.bottomMargin = ResourceUtil.dpToPx(if (pos == z.size - 1) 10 else 0)
                tvType.text = type_name
                tvContent.text = TextUtil.removeMatches(body)
                // ctime is in seconds and Date takes milliseconds. toLong comes before the
                // multiply so the product cannot overflow Int.
                tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ctime.toLong() * 1000))
            }
        }
        holder.c(R.id.messageLayout)
    }
}
