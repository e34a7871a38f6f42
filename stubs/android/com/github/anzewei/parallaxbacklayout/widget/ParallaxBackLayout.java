// Stand-in for the ParallaxBackLayout library's layout (not served): a drag that starts at the
// left edge moves the content along; released past a third of the width, the activity finishes.
package com.github.anzewei.parallaxbacklayout.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ParallaxBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;

    public interface ParallaxSlideListener {
        void onStateChanged(int state);
        void onSlideChange(float percent);
    }

    public interface LayoutTransform {}

    private final Activity activity;
    private int edgeFlag = EDGE_LEFT;
    private int edgeMode;
    private int layoutType;
    private ParallaxSlideListener slideCallback;
    private float downX = -1;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Stored but never read, so the edge mode has no effect here.
     */
    public void setEdgeMode(int mode) { edgeMode = mode; }

    public void setEdgeFlag(int flag) { edgeFlag = flag; }

    /**
     * The transform is ignored and the type is only stored; nothing here draws the previous
     * activity behind the content.
     */
    public void setLayoutType(int type, LayoutTransform transform) { layoutType = type; }

    public void setSlideCallback(ParallaxSlideListener callback) { slideCallback = callback; }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && edgeFlag == EDGE_LEFT
                && ev.getX() < 20 * getResources().getDisplayMetrics().density) {
            downX = ev.getX();
            if (slideCallback != null) slideCallback.onStateChanged(1);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override public boolean onTouchEvent(MotionEvent ev) {
        if (downX < 0 || getChildCount() == 0) return super.onTouchEvent(ev);
        View content = getChildAt(0);
        float dx = Math.max(0, ev.getX() - downX);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(dx);
            if (slideCallback != null) slideCallback.onSlideChange(getWidth() == 0 ? 0 : dx / getWidth());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            downX = -1;
            if (slideCallback != null) slideCallback.onStateChanged(0);
            if (dx > getWidth() / 3f) activity.finish(); else content.setTranslationX(0);
        }
        return true;
    }
}
