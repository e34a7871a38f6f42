/*
 * Chooses how to make the status bar transparent by API level: 21 and up go to StatusBarLollipop,
 * 19 and 20 to StatusBarKitKat, and older versions are left unchanged.
 */
package com.melvotor.baselib.util.statusbar;

import android.app.Activity;
import android.os.Build;

public class StatusBarUtil {
    public static void makeStatusBarTransparent(Activity activity) {
        // Same as passing false for showDarkIcon.
        StatusBarUtil.setStatusBarTransparent(activity, false);
    }

    public static void setStatusBarTransparent(Activity activity, boolean showDarkIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //SDK >= 21
            StatusBarLollipop.setTransparent(activity, showDarkIcon);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //SDK 19-20
            StatusBarKitKat.setTransparent(activity);
        }
    }
}
