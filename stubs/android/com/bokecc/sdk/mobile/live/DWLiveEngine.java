// Stand-in for the CC live SDK's engine (a vendor service, not to be had): it only remembers that
// it was initialized, and with which context.
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import com.bokecc.common.application.ApplicationData;

public class DWLiveEngine {
    private static DWLiveEngine instance;
    private DWLiveEngine() {}

    public static synchronized void init(Context context, boolean debug) {
        instance = new DWLiveEngine();
        ApplicationData.context = context.getApplicationContext();
    }

    public static synchronized DWLiveEngine getInstance() { return instance; }
}
