/*
 * Keeps a root view's height equal to the bottom of the window's visible frame, so the layout
 * shrinks when that frame shrinks, as when the soft keyboard covers part of the window, and grows
 * back afterwards. A global layout listener checks the frame on every layout pass.
 */
package com.melvotor.baselib.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class WindowHeightAdjuster {
    private View rootView;
    private ViewGroup.LayoutParams originalLayoutParams;
    private int lastVisibleBottom;

    private WindowHeightAdjuster(View activityRootView) {
        if (activityRootView != null) {
            //Bind the view whose height is adjusted
            this.rootView = activityRootView;
            //add listener
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustLayout();
                }
            });
            //Get layout parameters
            this.originalLayoutParams = rootView.getLayoutParams();
        }
    }

    public static void attach(View activityRootView){
        // The object is not returned; the registered listener is the only thing holding it.
        new WindowHeightAdjuster(activityRootView);
    }

    /**
     *Bottom of the currently visible window frame
     */
    private int getVisibleBottom() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }

    /**
     *Adjust the height of the root view to the visible frame
     */
    private void adjustLayout() {
        int newVisibleBottom = getVisibleBottom();
        // Setting the height requests another layout pass, which fires the listener again, and
        // this comparison stops that loop; since lastVisibleBottom starts at 0, the first pass
        // always applies.
        if (newVisibleBottom != lastVisibleBottom) {
            originalLayoutParams.height = newVisibleBottom;
            rootView.requestLayout();
            lastVisibleBottom = newVisibleBottom;
        }
    }

}
