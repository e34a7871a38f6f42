// Stand-in for the app's logging library (its build is not served): a switchable facade over
// android.util.Log.
package core.logging.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";
    private static int level = Log.VERBOSE;
    private static boolean enabled = true;

    private Logger() {}

    public static void setLevel(int minimumLevel) { level = minimumLevel; }

    public static void setEnabled(boolean on) { enabled = on; }

    public static void d(Object message) { log(Log.DEBUG, TAG, String.valueOf(message)); }

    public static void d(String label, Object value) { log(Log.DEBUG, TAG, label + value); }

    public static void i(String tag, String message) { log(Log.INFO, tag, message); }

    private static void log(int priority, String tag, String message) {
        if (enabled && priority >= level) Log.println(priority, tag, message);
    }
}
