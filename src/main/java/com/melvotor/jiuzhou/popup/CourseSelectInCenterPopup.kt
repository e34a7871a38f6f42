/*
 * A centered dialog with two linked pickers for choosing a main category and a sub-category from a
 * CurrencyCategory tree, then reporting the chosen titles and a resolved category id. Calls must
 * go in this order: onCreateContentView builds the pickers and lists, then bindCategory fills
 * them, then show. The main picker's listener rebuilds the sub list and records selectedMainIndex.
 * Confirm later reads both pickers and uses that index to map titles back to an id.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.widget.Button
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.TeacherAccredit.CurrencyCategory
import com.melvotor.jiuzhou.ui.widget.PickerScrollView
import razerdp.basepopup.BasePopupWindow

/**
 * The width is the screen width minus 60 dp, and -2 is WRAP_CONTENT height.
 */
class CourseSelectInCenterPopup(context: Context) : BasePopupWindow(context, QMUIDisplayHelper.getScreenWidth(context) - AppUtils.dpToPx(60), -2) {

    private lateinit var mMainPickerScrollView: PickerScrollView
    private lateinit var mSubPickerScrollView: PickerScrollView
    private var courseCategory: CurrencyCategory? = null
    private lateinit var mMainList: MutableList<String>
    private lateinit var mSubList: MutableList<String>

    /**
     * This is the index into courseCategory.child of the main item the sub list was last built
     * from. It starts at 0 to match the first child that bindCategory loads.
     */
    private var selectedMainIndex = 0

    interface ConfirmListener {
        fun onConfirm(mainItem: String, subItem: String, categoryId: Int)
    }

    private var listener: ConfirmListener? = null

    /**
     * onCreateContentView() must have run first, since the lists and pickers are lateinit and set
     * there. The category needs at least one child, or child[0] throws.
     */
    fun bindCategory(category: CurrencyCategory) {
        // The same list objects are cleared and refilled, so the pickers receive the instances
        // created in onCreateContentView.
        mMainList.clear()
        mSubList.clear()
        courseCategory = category
        
        // Populate main list
        for (item in courseCategory!!.child) {
            mMainList.add(item.title)
        }
        
        // Populate sub list
        if (courseCategory!!.child[0].child != null) {
            for (item in courseCategory!!.child[0].child!!) {
                mSubList.add(item.title)
            }
        }
        
        // A first child whose child list is null or empty gives a one-item sub list holding the
        // placeholder, so the sub picker always has a row.
        if (mSubList.isEmpty()) {
            mSubList.add("不限")
        }
        
        mMainPickerScrollView.setData(mMainList)
        mMainPickerScrollView.setSelected(0)
        mSubPickerScrollView.setData(mSubList)
        mSubPickerScrollView.setSelected(0)
    }

    /**
     * Exposes showPopupWindow under a shorter name.
     */
    fun show() = showPopupWindow()

    fun setConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }

    override fun onCreateContentView(): View {
        val root = createPopupById(R.layout.popup_course_select_in_center)

        mMainList = ArrayList()
        mSubList = ArrayList()

        mMainPickerScrollView = root.findViewById(R.id.pickerScorllView)
        mSubPickerScrollView = root.findViewById(R.id.pickerScorllView2)

        mMainPickerScrollView.setOnSelectListener(object : PickerScrollView.OnItemSelectListener {
            override fun onItemSelected(selectedItem: String?) {
                // This is a linear search by title that stops at the first match. For example,
                // selecting the title of child[2] sets selectedMainIndex to 2 and refills the sub
                // list from child[2].child.
                for (i in 0 until courseCategory!!.child.size) {
                    if (courseCategory!!.child[i].title == selectedItem) {
                        selectedMainIndex = i
                        mSubList.clear()
                        if (courseCategory!!.child[i].child != null) {
                            for (item in courseCategory!!.child[i].child!!) {
                                mSubList.add(item.title)
                            }
                        }
                        if (mSubList.isEmpty()) {
                            mSubList.add("不限")
                        }
                        mSubPickerScrollView.setData(mSubList)
                        mSubPickerScrollView.setSelected(0)
                        break
                    }
                }
            }
        })

        val btnCancel = root.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClick {
             dismiss()
        }

        val btnConfirm = root.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClick {
            // dismiss() runs before the picker values are read. The lookups below use the current
            // selections, not values captured earlier.
            dismiss()
            if (listener != null) {
                val mainTitle = mMainPickerScrollView.currentSelectItem
                val subTitle = mSubPickerScrollView.currentSelectItem
                // The id stays 0 when no title in the searched list matches the picker value.
                var id = 0

                // "不限" means no sub category, so the main category id is used
                if (subTitle == "不限") {
                    // The loop has no break, so if two main items share a title, the id of the
                    // last one wins.
                    for (item in courseCategory!!.child) {
                        if (item.title == mainTitle) {
                            id = item.zy_currency_category_id.toInt()
                        }
                    }
                } else {
                    // This searches the same child list the sub picker was last filled from, which
                    // is why selectedMainIndex must track the main picker.
                    for (item in courseCategory!!.child[selectedMainIndex].child!!) {
                        if (item.title == subTitle) {
                            id = item.zy_currency_category_id.toInt()
                        }
                    }
                }

                // The listener receives the raw picker strings, so a sub value of the placeholder
                // is passed through as is, with the main category id.
                listener!!.onConfirm(mMainPickerScrollView.currentSelectItem, mSubPickerScrollView.currentSelectItem, id)
            }
        }

        return root
    }
}
