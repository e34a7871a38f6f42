package com.melvotor.jiuzhou.adapter

import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.model.entity.Comment

import java.text.SimpleDateFormat
import java.util.Date
import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
import kotlinx.android.synthetic.main.item_comment.view.*

class CommentAdapter2( resId: Int, data: MutableList<Comment>) : a_2<Comment, b_2>(resId,data) {
    override fun m(holder: b_2, comment: Comment) {
        holder.itemView.run {
            ImageLoader.loadRounded(w,6,comment.userface,ivAvatar)
            tvName.text = comment.username
            tvContent.text = comment.review_description
            // ctime is in seconds and Date takes milliseconds, e.g. 60 becomes 60000.
            tvTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(comment.ctime*1000))
        }
    }
}
