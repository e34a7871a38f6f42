/*
 * Each tap flips one flag and switches the line limit between three and unlimited; the view starts
 * collapsed.
 */
package com.melvotor.jiuzhou.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A comment's text: three lines at first, all of it after a tap, and three again after another.
 */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val collapsedLines = 3
    private var expanded = false

    init {
        maxLines = collapsedLines
        setOnClickListener {
            expanded = !expanded
            // Int.MAX_VALUE lifts the limit in practice, and registering the click listener also
            // makes the view clickable.
            maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        }
    }
}
