/*
 * A filter dropdown that lets the user pick one category label and one lesson-type label, then
 * reports the matching AppConstants values to a FilterListener. Each tap on a label writes into
 * category or lessonType, and those two fields are the only state the tap handlers and the buttons
 * share. Reset clears both the visible selections and the fields, while confirm hands the current
 * pair to the listener and closes. A value of 0 means no label in that row has been tapped since
 * creation or the last reset.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import razerdp.basepopup.BasePopupWindow

/**
 * The -1 and -2 size arguments are Android's MATCH_PARENT width and WRAP_CONTENT height.
 */
class CourseFrgamentFilterPopup(context: Context) : BasePopupWindow(context, -1, -2) {

    /**
     * Holds 0 until a lesson-type label is tapped, and confirm sends whatever is stored here
     * unchanged.
     */
    private var lessonType: Int = 0
    private var category: Int = 0

    private var listener: FilterListener? = null

    interface FilterListener {
        fun onFilterSelected(type: Int, category: Int)
    }

    fun setOnFilterListener(listener: FilterListener) {
        this.listener = listener
    }

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popup_course_fragment_filter)

        val categoryLayout = contentView.findViewById<MultiLineChooseLayout>(R.id.mFlowLayout1)
        val typeLayout = contentView.findViewById<MultiLineChooseLayout>(R.id.mFlowLayout2)

        categoryLayout.setList(listOf("创业", "技能"))
        typeLayout.setList(listOf("点播课", "直播课"))

        categoryLayout.setOnItemClickListener(object : MultiLineChooseLayout.onItemClickListener {
            override fun onItemClick(position: Int, item: String?) {
                // The mapping works by exact label text, so editing the strings passed to setList
                // above without editing these branches leaves the field unchanged on tap.
                when (item) {
                    "创业" -> category = AppConstants.CATEGORY_KNOWLEDGE_PAYMENT
                    "技能" -> category = AppConstants.CATEGORY_SKILL_PAYMENT
                }
            }
        })

        typeLayout.setOnItemClickListener(object : MultiLineChooseLayout.onItemClickListener {
            override fun onItemClick(position: Int, item: String?) {
                when (item) {
                    "点播课" -> lessonType = AppConstants.COURSE_TYPE_DEMAND
                    "直播课" -> lessonType = AppConstants.COURSE_TYPE_LIVE
                }
            }
        })

        val btnReset = contentView.findViewById<Button>(R.id.btnReset)
        btnReset.setOnClick {
            categoryLayout.cancelAllSelectedItems()
            typeLayout.cancelAllSelectedItems()
            // Reset does not call the listener or dismiss, so the popup stays open with both
            // values back at 0.
            lessonType = 0
            category = 0
        }

        val btnConfirm = contentView.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClick {
            // With no listener set, confirm only runs dismiss().
            listener?.onFilterSelected(lessonType, category)
            dismiss()
        }

        // Layout parameters
        setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
        setAlignBackground(true)
        setAlignBackgroundGravity(Gravity.TOP)

        return contentView
    }
}
