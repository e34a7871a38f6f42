/*
 * Offers a course filter below an anchor: a type row and a live-status row that shows only for
 * live courses. Choices go into two local variables, tabType and viewMode, which the click lambdas
 * capture and share. 0 means no choice, as reset restores it. Reset clears both values and the
 * selections and hides the status row. Confirm passes the current pair to the listener and closes
 * the popup.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import razerdp.basepopup.BasePopupWindow

class CourseFilterPopup(context: Context) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
    interface OnFilterConfirmListener {
        fun onConfirm(tabType: Int, viewMode: Int)
    }

    private var mListener: OnFilterConfirmListener? = null

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_course_filter)
        var tabType = 0
        val typeLayout = view.findViewById<MultiLineChooseLayout>(R.id.mFlowLayout1)
        val statusLayout = view.findViewById<MultiLineChooseLayout>(R.id.mFlowLayout2)
        // 类别数据
        typeLayout.setList(mutableListOf("点播课", "直播课"))
        // 选中回调
        typeLayout.setOnItemClickListener { index, data ->
            val llFilter = view.findViewById<LinearLayout>(R.id.mLlFilter)
            // Index 1 is "直播课", the second entry in the list, so only that choice shows the status
            // row.
            llFilter.visibility = if (index == 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Matches on label text, so these branches must match the list strings exactly. An
            // unmatched label leaves tabType as it was.
            when (data) {
                "点播课" -> {
                    tabType = AppConstants.COURSE_TYPE_DEMAND
                }
                "直播课" -> {
                    tabType = AppConstants.COURSE_TYPE_LIVE
                }
            }
        }
        // 类别数据
        statusLayout.setList(mutableListOf("即将直播", "正在直播", "历史回放"))
        var viewMode = 0
        // 选中回调
        statusLayout.setOnItemClickListener { index, data ->
            when (data) {
                "即将直播" -> {
                    viewMode = AppConstants.LIVE_STATUS_UPCOMING
                }
                "正在直播" -> {
                    viewMode = AppConstants.LIVE_STATUS_LIVE
                }
                "历史回放" -> {
                    viewMode = AppConstants.LIVE_STATUS_REPLAY
                }
            }
        }
        val btnReset = view.findViewById<Button>(R.id.btnReset)
        btnReset.setOnClick {
            // Sets both values back to 0 and clears what each row shows as selected, so confirming
            // after a reset sends 0 and 0.
            tabType = 0
            viewMode = 0
            typeLayout.cancelAllSelectedItems()
            statusLayout.cancelAllSelectedItems()
            val llFilter = view.findViewById<LinearLayout>(R.id.mLlFilter)
            llFilter.visibility = View.GONE
        }
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClick {
            // The popup is dismissed even when no listener is set.
            mListener?.let {
                it.onConfirm(tabType, viewMode)
            }
            dismiss()
        }
        // Places the popup below its anchor. The background is aligned to the popup from its top
        // edge rather than covering the whole screen.
        setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
        setAlignBackground(true)
        setAlignBackgroundGravity(Gravity.TOP)
        return view
    }

    /**
     * Read only when confirm is pressed, so it can be set at any time before that.
     */
    fun setListener(listener: OnFilterConfirmListener) {
        mListener = listener
    }
}
