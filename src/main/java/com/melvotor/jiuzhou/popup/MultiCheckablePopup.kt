/*
 * Shows a scrollable list of checkable strings whose height is capped, with Cancel and Confirm
 * actions. onCreateContentView creates the items list and hands that same list to
 * MultiSelectAdapter, so the rows shown are whatever that list holds. Cancel only dismisses.
 * Confirm passes the adapter's selected positions to an OnConfirmListener if one is set.
 */
package com.melvotor.jiuzhou.popup

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.MultiSelectAdapter
import com.melvotor.jiuzhou.ui.widget.MaxHeightRecyclerView
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList

class MultiCheckablePopup protected constructor() : BasePopupWindow(null, 0, 0, 0) {
    private lateinit var adapter: MultiSelectAdapter

    /**
     * Stays null until onCreateContentView runs; after that it is the list that backs the adapter.
     */
    private var items: MutableList<String>? = null
    private var listener: OnConfirmListener? = null

    override fun onCreateContentView(): View {
        items = ArrayList()
        val v = createPopupById(R.layout.popup_multi_checkable_list)
        v.findViewById<MaxHeightRecyclerView>(R.id.rvItem).layoutManager = LinearLayoutManager(getContext())
        // Caps the list height at 0.7 times QMUIDisplayHelper.getScreenHeight(getContext()), truncated to an Int. For example, 1920
        // gives 1344.
        v.findViewById<MaxHeightRecyclerView>(R.id.rvItem).maxHeight = (QMUIDisplayHelper.getScreenHeight(getContext()) * 0.7).toInt()
        adapter = MultiSelectAdapter(R.layout.item_multi_checkable_list_checkbox, items!!)
        v.findViewById<MaxHeightRecyclerView>(R.id.rvItem).adapter = adapter
        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        tvCancel.setOnClick { dismiss() }
        // Confirm hands over adapter.selectedPositions. Unlike Cancel, it does not call dismiss(), so
        // the listener decides what happens to the popup.
        v.findViewById<TextView>(R.id.tvConfirm).setOnClick { listener?.onConfirm(adapter.selectedPositions) }
        return v
    }

    interface OnConfirmListener {
        /**
         * selected is the adapter's selectedPositions list, passed as it is, so its values are row
         * indexes into items.
         */
        fun onConfirm(selected: MutableList<Int>)
    }
}
