/*
 * Binds user comments into rows with a rounded avatar, expandable text, like and reply counts, a
 * timestamp to the second and the author's name. Like and reply taps go to the adapter's child
 * click listener for the owning screen to handle.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Comment
import com.melvotor.jiuzhou.ui.widget.ExpandableTextView
import java.text.SimpleDateFormat
import java.util.Date

class CommentAdapter(layoutId: Int, data: MutableList<Comment>) :
    BaseQuickAdapter<Comment, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, comment: Comment) {
        holder.itemView.apply {
            ImageLoader.loadRounded(mContext, 6, comment.userface, findViewById<ImageView>(R.id.ivAvatar))
            findViewById<ExpandableTextView>(R.id.tvContent).text = comment.review_description
            findViewById<TextView>(R.id.tvLike).text = comment.review_vote_count.toString()
            findViewById<TextView>(R.id.tvComment).text = comment.review_comment_count.toString()
            // ctime is in seconds and is multiplied by 1000 into milliseconds before formatting.
            findViewById<TextView>(R.id.tvTime).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(comment.ctime.toLong() * 1000))
                    .toString()
            findViewById<TextView>(R.id.tvName).text = comment.username

            // The like view is marked selected only when isvote equals 1, so its selected-state
            // styling shows that the user has voted.
            findViewById<TextView>(R.id.tvLike).isSelected=comment.isvote==1
        }
        holder.addOnClickListener(R.id.tvLike)
        holder.addOnClickListener(R.id.tvComment)
    }
}
