/*
 * Caps the list's measured height: when a maximum is set, any height spec larger than it is
 * replaced by an AT_MOST spec of that maximum before RecyclerView measures, so shorter content
 * still wraps.
 */
package com.melvotor.jiuzhou.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * -1 means no cap, and setting -1 again removes one.
     */
    private int maxHeight = -1;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight != -1) {
            int size = MeasureSpec.getSize(heightSpec);
            // Example: max 500, parent offers 800 gives AT_MOST 500; parent offers 300 leaves the
            // spec and its mode untouched.
            if (size > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * No relayout is requested here, so the value applies on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
