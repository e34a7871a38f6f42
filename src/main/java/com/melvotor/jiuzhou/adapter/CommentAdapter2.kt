/*
 * Binds one comment row: the user's avatar loaded with rounded corners at radius 6, the name, the
 * review text and the post time, all read straight from the Comment.
 */
package com.melvotor.jiuzhou.adapter

import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.model.entity.Comment

import java.text.SimpleDateFormat
import java.util.Date
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentAdapter2( resId: Int, data: MutableList<Comment>) : BaseQuickAdapter<Comment, BaseViewHolder>(resId,data) {
    override fun convert(holder: BaseViewHolder, comment: Comment) {
        holder.itemView.run {
            ImageLoader.loadRounded(mContext,6,comment.userface,ivAvatar)
            tvName.text = comment.username
            tvContent.text = comment.review_description
            // ctime is taken as seconds and multiplied by 1000 for Date, which counts
            // milliseconds. For example, ctime 60 becomes 60000 ms, formatted in the device's
            // default time zone.
            tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(comment.ctime*1000))
        }
    }
}
