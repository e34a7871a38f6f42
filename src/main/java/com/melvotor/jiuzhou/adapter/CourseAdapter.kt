/*
 * Binds course cards with cover, title, lesson count, teacher, learner count, price and a type
 * badge. Tapping a card opens the course detail screen, passing the course id and whether the
 * course is on-demand under keys declared on CourseDetailActivity. On-demand and live courses
 * share one layout. Badges and the start time are shown or hidden by course type.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.visible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 课程适配器
 */
class CourseAdapter(layoutId: Int, data: MutableList<Course>) :
    BaseQuickAdapter<Course, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, course: Course) {
        holder.itemView.apply {
            val position = holder.layoutPosition
            ImageLoader.loadRounded(mContext, 3, course.cover, findViewById<ImageView>(R.id.ivCover))
            val llItem =
                findViewById<QMUIRoundLinearLayout>(R.id.llItem)
            val layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
            // The last row gets a 10 dp bottom margin and every other row gets 0, so a recycled
            // row does not keep a stale margin.
            layoutParams
                .bottomMargin =
                AppUtils.dpToPx(if (position == data.size - 1) 10 else 0)
            // The handler is set on each bind with this row's course. Its second extra is true
            // only for on-demand courses.
            setOnClick {
                mContext.startActivity<CourseDetailActivity>(
                    CourseDetailActivity.courseIdKey to course.id,
                    CourseDetailActivity.isDemandKey to (course.type == AppConstants.COURSE_TYPE_DEMAND)
                )
            }
            findViewById<TextView>(R.id.tvTitle).text = course.video_title
            // Numbers get fixed suffixes: a video_count of 12 reads as 12 lessons, and a
            // follower_count of 30 reads as 30 people studying. The teacher's name gets the word
            // for teacher appended.
            findViewById<TextView>(R.id.tvCourseHour).text = course.video_count.toString() + "课时"
            findViewById<TextView>(R.id.tvTeacherName).text = course.name + "老师"
            findViewById<TextView>(R.id.tvFollow).text = course.follower_count.toString() + "人在学"
            // A startDate of 0 means no start time and is not formatted (a recycled row is
            // cleared). Otherwise it is seconds and is scaled by 1000.
            findViewById<TextView>(R.id.tvStartTime).text =
                if (course.startDate!=0L) SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(course.startDate * 1000)) else ""

            // The on-demand badge shows only for on-demand courses. The live badge and the start
            // time show only for live ones.
            findViewById<TextView>(R.id.tvOnDemand).visible = course.type == AppConstants.COURSE_TYPE_DEMAND
            findViewById<TextView>(R.id.tvLive).visible = course.type == AppConstants.COURSE_TYPE_LIVE
            findViewById<TextView>(R.id.tvStartTime).visible = course.type == AppConstants.COURSE_TYPE_LIVE
            // The price is shown with a yuan sign only when is_open is 1; for any other value it
            // is hidden.
            if (course.is_open == 1) {
                findViewById<TextView>(R.id.tvPrice).visible = true
                findViewById<TextView>(R.id.tvPrice).text = "￥${course.t_price}"
            } else {
                findViewById<TextView>(R.id.tvPrice).visible = false
            }
        }
    }
}
