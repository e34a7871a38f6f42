/*
 * Binds course catalog entries into list rows, choosing the layout by the entry's type. On-demand
 * entries show a title and duration, and one chosen row can be highlighted. Live entries show a
 * subject, a start time and a live-state label. The only state is selectedPosition, which is set
 * from outside through setSelectedPosition. Because that call redraws every row, each convert
 * compares its own layout position against selectedPosition to pick text colours.
 */
package com.melvotor.jiuzhou.adapter

import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.melvotor.baselib.ext.visible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import java.text.SimpleDateFormat
import java.util.Date

class CatalogAdapter(layoutId: Int, data: MutableList<CourseCatalog>) :
    BaseQuickAdapter<CourseCatalog, BaseViewHolder>(layoutId, data) {
    /**
     * Layout position of the highlighted on-demand row. At -1 it matches no position, so no row is
     * highlighted until setSelectedPosition is called.
     */
    private var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, catalog: CourseCatalog) {
        val position = holder.layoutPosition
        holder.itemView.apply {
            val llItem =
                findViewById<QMUIRoundLinearLayout>(R.id.llItem)
            // The cast assumes llItem sits inside a LinearLayout. Only the last row gets a 10 dp
            // bottom margin and every other row gets 0; setting both cases matters because a
            // recycled view keeps its previous margin. With 5 items, the row at position 4 gets 10
            // dp.
            val layoutParams = llItem.layoutParams as LinearLayout.LayoutParams
            layoutParams
                .bottomMargin =
                AppUtils.dpToPx(if (position == data.size - 1) 10 else 0)

            when (catalog.type) {
                AppConstants.COURSE_TYPE_DEMAND -> {
                    findViewById<TextView>(R.id.tvName).text = catalog.title
                    findViewById<TextView>(R.id.tvDurationStatus).text = catalog.duration

                    // Both texts take the navigation title colour when this row is the selected
                    // one and the third text colour otherwise, so a row that loses selection is
                    // reset on the next redraw.
                    findViewById<TextView>(R.id.tvName).setTextColor(if (position == selectedPosition) {
                        AppUtils.getColor(R.color.nav_title_color)
                    } else {
                        AppUtils.getColor(R.color.third_text_color)
                    })
                    findViewById<TextView>(R.id.tvDurationStatus).setTextColor(if (position == selectedPosition) {
                        AppUtils.getColor(R.color.nav_title_color)
                    } else {
                        AppUtils.getColor(R.color.third_text_color)
                    })

                    // The live time and status block is hidden here and shown again in the live
                    // branch, since rows are reused across both types.
                    findViewById<LinearLayout>(R.id.llLiveTimeStatus).visible = false
                }

                AppConstants.COURSE_TYPE_LIVE -> {
                    findViewById<TextView>(R.id.tvName).text = catalog.subject
                    findViewById<LinearLayout>(R.id.llLiveTimeStatus).visible = true
                    // startDate holds seconds, so it is parsed to a Long and multiplied by 1000
                    // into milliseconds before being shown as month, day and hour:minute.
                    findViewById<TextView>(R.id.tvLiveTime).text =
                        String.format(
                            SimpleDateFormat("MM月dd日 HH:mm").format(
                                Date(
                                    catalog.startDate.toLong() * 1000
                                )
                            ).toString()
                        )
                    // liveStatus 0 reads as not started when record_live_id is empty and as ended
                    // when it is set, both in the primary text colour. Status 1 reads as live now
                    // in the live colour.
                    when (catalog.liveStatus) {
                        0 -> {
                            if (TextUtils.isEmpty(catalog.record_live_id)) {
                                findViewById<TextView>(R.id.tvLiveStatus).text = "未开始"
                            } else {
                                findViewById<TextView>(R.id.tvLiveStatus).text = "已结束"
                            }
                            findViewById<TextView>(R.id.tvLiveStatus).setTextColor(AppUtils.getColor(R.color.primary_text_color))
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tvLiveStatus).text = "直播中"
                            findViewById<TextView>(R.id.tvLiveStatus).setTextColor(AppUtils.getColor(R.color.color_live))
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the chosen position and redraws the whole list, so both the previously selected row
     * and the new one recolour.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
