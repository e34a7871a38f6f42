// Stand-in for the CC live SDK's base library (a vendor service, not to be had): its debug log.
package com.bokecc.common.core;

import android.util.Log;

public class Logger {
    public static void log(String tag, String msg) { Log.d(tag, msg); }
}
