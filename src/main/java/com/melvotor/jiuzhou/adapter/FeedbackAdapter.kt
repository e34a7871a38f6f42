/*
 * Binds feedback entries as a numbered thread, with an avatar, name, timestamp and text for each.
 * A floor label is taken from the row's layout position. The class is open, so subclasses can
 * override convert.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.FeedbackEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 反馈列表
 */
open class FeedbackAdapter(layoutId: Int, data: MutableList<FeedbackEntity.Feedback>)
    : BaseQuickAdapter<FeedbackEntity.Feedback, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, feedback: FeedbackEntity.Feedback) {
        val position = holder.layoutPosition
        // The first row has no top margin and each later row gets 20dp. Both branches assign a
        // value, so recycled views are reset.
        with(holder.itemView) {
            (layoutParams as RecyclerView.LayoutParams).topMargin =
                if (position == 0) 0 else AppUtils.dpToPx(20)
            ImageLoader.loadRounded(mContext, 6, feedback.cover, findViewById<ImageView>(R.id.ivAvatar))
            findViewById<TextView>(R.id.tvName).text = feedback.uname
            // ctime is in seconds and is multiplied by 1000 to get milliseconds.
            findViewById<TextView>(R.id.tvTime).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(feedback.ctime * 1000))
            findViewById<TextView>(R.id.tvContent).text = feedback.content
            // The floor number is position + 1, so the row at position 2 reads 第3楼.
            findViewById<TextView>(R.id.tvPosition).text = "第${position + 1}楼"
        }
    }
}
