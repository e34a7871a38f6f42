package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout

import com.melvotor.baselib.util.ResourceUtil
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity
import com.melvotor.jiuzhou.util.TextUtil

import java.text.SimpleDateFormat
import java.util.Date
import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
import kotlinx.android.synthetic.main.item_system_message.view.*

class SystemMessageAdapter(resId: Int, data: MutableList<SystemMessageEntity.SystemMessage>) : a_2<SystemMessageEntity.SystemMessage, b_2>(resId,data) {
    override fun m(holder: b_2, message: SystemMessageEntity.SystemMessage) {
        holder.itemView.run {
            message.run {
                val pos = holder.layoutPosition
                //最后一项加底部距离
                var layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
                // Only the row at z.size - 1 gets 10dp. Other rows are reset to 0 so a recycled
                // last row loses its margin.
                layoutParams.bottomMargin = ResourceUtil.dpToPx(if (pos == z.size - 1) 10 else 0)
                tvContent.text = TextUtil.removeMatches(body)
                // ctime is converted to Long before the ×1000 so seconds become milliseconds
                // without overflowing Int.
                tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(ctime.toLong() * 1000))
            }
        }
        holder.c(R.id.messageLayout)
    }
}
