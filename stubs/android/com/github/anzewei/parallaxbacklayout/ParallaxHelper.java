// Stand-in for the ParallaxBackLayout library (not served): wraps an activity's window content in
// a layout that a drag from the left edge slides away to finish the activity.
package com.github.anzewei.parallaxbacklayout;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout;

public class ParallaxHelper implements Application.ActivityLifecycleCallbacks {
    private static final ParallaxHelper INSTANCE = new ParallaxHelper();

    public static ParallaxHelper getInstance() { return INSTANCE; }

    public static ParallaxBackLayout getParallaxBackLayout(Activity activity, boolean create) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View child = decor.getChildAt(0);
        if (child instanceof ParallaxBackLayout || !create) {
            return child instanceof ParallaxBackLayout ? (ParallaxBackLayout) child : null;
        }
        ParallaxBackLayout layout = new ParallaxBackLayout(activity);
        decor.removeView(child);
        layout.addView(child);
        decor.addView(layout, 0);
        return layout;
    }

    /**
     * All callbacks are empty; the library's helper uses them to track activities and to enable
     * the back layout for annotated ones.
     */
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
