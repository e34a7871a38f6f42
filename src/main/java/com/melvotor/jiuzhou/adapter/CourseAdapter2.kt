/*
 * Binds each Course to a recycled list row: a rounded cover, the title, lesson and learner counts,
 * and two buttons. The left button's visibility comes from the constructor flag, and the right
 * button is hidden when cur_count equals video_count. Taps on either button go to the adapter's
 * child-click listener, and the last row gets extra bottom spacing.
 */
package com.melvotor.jiuzhou.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Course

/**
 * 课程Adapter
 */
class CourseAdapter2(layoutResId: Int, data: List<Course>, private val showLeftButton:Boolean) :
        BaseQuickAdapter<Course, BaseViewHolder>(layoutResId, data) {

    /**
     * Rows are recycled, so every view property is set here in both directions rather than only
     * changed from its default.
     */
    override fun convert(holder: BaseViewHolder, course: Course) {
        val itemView = holder.itemView
        val position = holder.layoutPosition
        ImageLoader.loadRounded(mContext, 3, course.cover, itemView.findViewById<ImageView>(R.id.ivCover))

        (itemView.findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as LinearLayout.LayoutParams)
                .apply {
                    // This compares against the size of mData. With 5 courses, position 4 gets a
                    // 10dp margin and positions 0 to 3 get 0. The 0 branch clears a margin left on
                    // a reused view.
                    bottomMargin = if (position == mData.size - 1) AppUtils.dpToPx(10) else AppUtils.dpToPx(0)
                }

        itemView.findViewById<TextView>(R.id.tvCourseName).text = course.video_title
        itemView.findViewById<TextView>(R.id.tvCourseHour).text = "${course.video_count}课时"
        itemView.findViewById<TextView>(R.id.tvFollow).text = "${course.follower_count}人在学"
        itemView.findViewById<TextView>(R.id.btnLeft).visibility=if (showLeftButton) View.VISIBLE else View.GONE
        // The right button is hidden only on exact equality, so a cur_count above video_count
        // still shows it.
        if (course.cur_count==course.video_count){
            itemView.findViewById<TextView>(R.id.btnRight).setVisible(false)
        }else{
            itemView.findViewById<TextView>(R.id.btnRight).setVisible(true)
        }
        // These register the button ids, so a tap is reported as a child click with this row's
        // position.
        holder.addOnClickListener(R.id.btnLeft)
        holder.addOnClickListener(R.id.btnRight)
    }
}
