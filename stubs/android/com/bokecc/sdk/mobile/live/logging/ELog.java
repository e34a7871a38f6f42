// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): its debug log.
package com.bokecc.sdk.mobile.live.logging;

import android.util.Log;

public class ELog {
    public static void d(Object tag, String msg) {
        Log.d(tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag), msg);
    }
}
