/*
 * Adds the translucent-status window flag to the given activity; other window flags are left as
 * they were.
 */
package com.melvotor.baselib.util.statusbar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * API 19 and 20: a translucent status bar, the most those versions allow.
 */
class StatusBarKitKat {
    static void setTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
