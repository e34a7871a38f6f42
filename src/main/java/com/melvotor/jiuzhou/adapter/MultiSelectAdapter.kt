/*
 * Shows a list of strings whose rows toggle on tap and records the chosen rows by layout position
 * in selectedPositions. Each bind restores the row's selected state from that list. getSelected
 * hands the same list object to callers.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MultiSelectAdapter(layoutId: Int, data: MutableList<String>)
    : BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {

    val selectedPositions = mutableListOf<Int>()

    override fun convert(holder: BaseViewHolder, item: String) {
        val position = holder.layoutPosition
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvItem).text = item

            val llItem = findViewById<LinearLayout>(R.id.llItem)
            // The state must be restored from the list because the view may be recycled from
            // another position and still carry that position's selected state.
            llItem.isSelected = this@MultiSelectAdapter.selectedPositions.contains(position)
            // toggles the selection of this position
            findViewById<LinearLayout>(R.id.llItem).setOnClick {
                if (llItem.isSelected) {
                    llItem.isSelected = false
                    this@MultiSelectAdapter.selectedPositions.remove(position)
                } else {
                    llItem.isSelected = true
                    // The contains check keeps each position in the list at most once.
                    if (!this@MultiSelectAdapter.selectedPositions.contains(position)) {
                        this@MultiSelectAdapter.selectedPositions.add(position)
                    }
                }
            }
        }
    }

    fun getSelected(): List<Int> = selectedPositions
}
