package com.melvotor.jiuzhou.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import c.b.a.a.a.a_2
import c.b.a.a.a.b_2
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
        a_2<Course, b_2>(layoutResId, data) {

    override fun m(holder: b_2, course: Course) {
        val itemView = holder.itemView
        val position = holder.layoutPosition
        ImageLoader.loadRounded(w, 3, course.cover, itemView.findViewById<ImageView>(R.id.ivCover))

        (itemView.findViewById<QMUIRoundLinearLayout>(R.id.llItem).layoutParams as LinearLayout.LayoutParams)
                .apply {
                    // Both branches set the margin, so a recycled view that was once the last row
                    // does not keep its extra 10dp when bound at another position.
                    bottomMargin = if (position == z.size - 1) AppUtils.dpToPx(10) else AppUtils.dpToPx(0)
                }

        itemView.findViewById<TextView>(R.id.tvCourseName).text = course.video_title
        itemView.findViewById<TextView>(R.id.tvCourseHour).text = "${course.video_count}课时"
        itemView.findViewById<TextView>(R.id.tvFollow).text = "${course.follower_count}人在学"
        // This applies to every row alike, fixed when the adapter is built.
        itemView.findViewById<TextView>(R.id.btnLeft).visibility=if (showLeftButton) View.VISIBLE else View.GONE
        // The right button is hidden once cur_count reaches video_count; it is set explicitly
        // either way, so recycled rows never keep a stale state.
        if (course.cur_count==course.video_count){
            itemView.findViewById<TextView>(R.id.btnRight).setVisible(false)
        }else{
            itemView.findViewById<TextView>(R.id.btnRight).setVisible(true)
        }
        holder.c(R.id.btnLeft)
        holder.c(R.id.btnRight)
    }
}
