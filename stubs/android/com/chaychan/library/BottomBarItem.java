// Stand-in for BottomBarLayout (not served): one tab of the bottom bar, its title from the layout.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BottomBarItem extends TextView {
    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Fixed colours here; the library takes them from layout attributes.
        setTextColor(selected ? 0xFF1E88E5 : 0xFF999999);
    }
}
