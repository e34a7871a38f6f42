/*
 * Makes an activity's status bar fully transparent and lets its content lay out beneath it, with
 * dark status icons on request.
 */
package com.melvotor.baselib.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * API 21 and up: the window draws under a transparent status bar, with dark icons when asked.
 */
class StatusBarLollipop {
    static void setTransparent(Activity activity, boolean showDarkIcon) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect once the translucent flag is cleared and the
        // system-bar-backgrounds flag is added, so both steps come before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // setSystemUiVisibility replaces the decor view's whole flag set, so any system UI flags
        // set earlier are dropped.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (showDarkIcon) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
