/*
 * Records where each touch starts and, on a move, compares the distance across with the distance
 * up or down. A move that is past the touch slop and more sideways than vertical is not
 * intercepted, so the child keeps it. All other events go through the normal refresh handling.
 */
package com.melvotor.jiuzhou.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull to refresh that leaves a mostly sideways drag to its child, such as a horizontal list.
 */
class CustomSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = Math.abs(ev.x - startX)
                // Example with a slop of 16 px: a move 40 px across and 10 down returns false, and
                // 10 across and 40 down goes on to super.
                if (dx > touchSlop && dx > Math.abs(ev.y - startY)) return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
