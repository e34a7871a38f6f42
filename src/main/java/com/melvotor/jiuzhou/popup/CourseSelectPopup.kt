/*
 * Shows a two-column picker for choosing a course category: the main column lists the children of
 * a CurrencyCategory, and the sub column lists the children of the selected main entry, or a
 * single "不限" entry when there are none. The lists and pickers are set up in onCreateContentView,
 * so updateCategory only works after that has run. Choosing a main item rebuilds the sub column
 * and records its index. Confirm turns the picked names into a category id and passes both names
 * and the id to the listener, while Reset only calls onReset; both buttons dismiss the popup.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.ui.widget.PickerScrollView
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList

class CourseSelectPopup(context: Context) : BasePopupWindow(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private lateinit var mainPicker: PickerScrollView
    private lateinit var subPicker: PickerScrollView

    private var listener: OnCourseSelectListener? = null
    private lateinit var mainList: MutableList<String>
    private lateinit var subList: MutableList<String>
    /**
     * Index in category.child of the last main item matched by the picker listener; updateCategory
     * does not set it back to 0, and Confirm reads sub entries from it.
     */
    private var selectedMainIndex: Int = 0
    private var category: TeacherAccredit.CurrencyCategory? = null

    /**
     * Replaces both columns with courseCategory's data and selects the first row of each. The sub
     * column is filled from child[0], so courseCategory.child is expected to be non-empty.
     */
    fun updateCategory(courseCategory: TeacherAccredit.CurrencyCategory) {
        mainList.clear()
        subList.clear()
        category = courseCategory
        category!!.child.forEach {
            mainList.add(it.title)
        }
        category!!.child.get(0).child?.forEach {
            subList.add(it.title)
        }
        // Confirm treats this entry as a request for the main entry's own id.
        if (subList.isEmpty()) subList.add("不限")
        mainPicker.setData(mainList)
        mainPicker.setSelected(0)
        subPicker.setData(subList)
        subPicker.setSelected(0)
    }

    fun setListener(listner: OnCourseSelectListener) {
        this.listener = listner
    }

    override fun onCreateContentView(): View {
        val v = createPopupById(R.layout.popup_course_select)
        mainList = ArrayList()
        subList = ArrayList()
        mainPicker = v.findViewById(R.id.pickerScorllView)
        subPicker = v.findViewById(R.id.pickerScorllView2)
        mainPicker.setOnSelectListener(object : PickerScrollView.OnItemSelectListener {
            override fun onItemSelected(text: String?) {
                // Matches the main entry by title text, not by position; with duplicate titles,
                // the break keeps the first match.
                for (i in (0..category!!.child.size - 1)) {
                    val cate = category!!
                    if (text.equals(cate.child[i].title)) {
                        selectedMainIndex = i
                        subList.clear()
                        category!!.child[i].child?.forEach {
                            subList.add(it.title)
                        }
                        if (subList.isEmpty()) subList.add("不限")
                        subPicker.setData(subList)
                        subPicker.setSelected(0)
                        break
                    }
                }
            }
        })
        val btnReset = v.findViewById<Button>(R.id.btnReset)
        btnReset.setOnClick {
            listener?.onReset()
            this.dismiss()
        }
        val btnConfirm = v.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClick {
            this.dismiss()
            listener?.apply {
                var uid = 0
                val mainName = mainPicker.currentSelectItem
                val subName = subPicker.currentSelectItem
                // With "不限" selected, the id comes from the main entry titled mainName; otherwise
                // it comes from the sub entry titled subName under selectedMainIndex. Later
                // matches overwrite earlier ones, and uid stays 0 when nothing matches.
                if (subName == "不限") {
                    category!!.child.forEach {
                        if (it.title.equals(mainName)) {
                            uid = it.zy_currency_category_id.toInt()
                        }
                    }
                } else {
                    category!!.child[selectedMainIndex].child.forEach {
                        if (it.title.equals(subName)) {
                            uid = it.zy_currency_category_id.toInt()
                        }
                    }
                }
                listener!!.onConfirm(mainPicker.currentSelectItem, subPicker.currentSelectItem, uid)
            }
        }
        setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
        setAlignBackground(true)
        setAlignBackgroundGravity(Gravity.TOP)
        return v
    }

    interface OnCourseSelectListener {
        fun onReset()
        fun onConfirm(mainItem: String, subItem: String, categoryId: Int)
    }

}
