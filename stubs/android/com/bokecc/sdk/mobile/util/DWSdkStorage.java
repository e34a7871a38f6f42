// Stand-in for the CC SDK's storage hook (a vendor service, not to be had): where the SDK keeps
// its key-value pairs; the app supplies it.
package com.bokecc.sdk.mobile.util;

public abstract class DWSdkStorage {
    public abstract String get(String key);

    public abstract void put(String key, String value);
}
