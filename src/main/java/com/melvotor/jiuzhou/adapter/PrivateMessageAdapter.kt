/*
 * Binds private message rows. Every row carries the same fixed type label, the message content
 * after TextUtil.removeMatches, and the formatted mtime. The last row gets extra bottom space, and
 * the row layout reports clicks to the adapter's child-click listener.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.PrivateMessageEntity
import com.melvotor.jiuzhou.util.TextUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 私信列表
 */
class PrivateMessageAdapter(layoutId: Int, data: MutableList<PrivateMessageEntity.PrivateMessage>)
    : BaseQuickAdapter<PrivateMessageEntity.PrivateMessage, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, message: PrivateMessageEntity.PrivateMessage) {
        with(holder.itemView) {
            // The cast needs llItem to sit inside a LinearLayout. The else branch resets recycled
            // rows to 0, so only the last row keeps its 10dp.
            val position = holder.layoutPosition
            (findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as LinearLayout.LayoutParams).bottomMargin =
                AppUtils.dpToPx(if (position == mData.size - 1) 10 else 0)
            findViewById<TextView>(R.id.tvType).text = "私信通知"
            findViewById<TextView>(R.id.tvContent).text = TextUtil.removeMatches(message.content)
            // mtime is widened to Long before it is multiplied by 1000 to turn seconds into
            // milliseconds.
            findViewById<TextView>(R.id.tvTime).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(message.mtime.toLong() * 1000))

            holder.addOnClickListener(R.id.messageLayout)
        }
    }
}
