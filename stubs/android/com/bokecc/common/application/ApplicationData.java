// Stand-in for the CC live SDK's base library (a vendor service, not to be had): the application
// context its utilities read; DWLiveEngine.init sets it.
package com.bokecc.common.application;

import android.content.Context;

public class ApplicationData {
    public static Context context;
}
