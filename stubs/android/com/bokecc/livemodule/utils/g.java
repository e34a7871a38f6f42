// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: time formatting.
package com.bokecc.livemodule.utils;

import android.content.Context;
import java.util.Locale;

public class g {
    /** Seconds as HH:mm:ss. */
    public static String c(Context context, long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
