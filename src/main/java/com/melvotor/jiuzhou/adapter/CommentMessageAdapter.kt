/*
 * Renders comment notifications as rows with a fixed type label, a sentence naming the source
 * title, the comment body and the time. Taps on the row's root view are forwarded to the child
 * click listener.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.CommentMessageEntity
import com.melvotor.jiuzhou.util.TextUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 评论消息适配器
 */
class CommentMessageAdapter(layoutId: Int, data: MutableList<CommentMessageEntity.CommentMessage>) :
    BaseQuickAdapter<CommentMessageEntity.CommentMessage, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, message: CommentMessageEntity.CommentMessage) {
        holder.itemView.apply {
            val position = holder.layoutPosition
            val llItem =
                findViewById<QMUIRoundLinearLayout>(R.id.llItem)
            // Only the last row keeps a 10 dp bottom margin; other rows are reset to 0, so
            // recycled views do not carry it over.
            val layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
            layoutParams
                .bottomMargin =
                AppUtils.dpToPx(if (position == data.size - 1) 10 else 0)
            findViewById<TextView>(R.id.tvType).text = "评论通知"
            // The body passes through TextUtil.removeMatches before being placed after the title.
            findViewById<TextView>(R.id.tvContent).text = "收到来自" + message.title + "的评论,内容为: ${TextUtil.removeMatches(message.body)}"
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // ctime is in seconds, so it is multiplied by 1000 before formatting to the minute.
            findViewById<TextView>(R.id.tvTime).text = sdf.format(Date(message.ctime.toLong() * 1000)).toString()
            // Registered on every bind, so the root view forwards taps to the adapter's child
            // click listener.
            holder.addOnClickListener(R.id.root)
        }

    }
}
