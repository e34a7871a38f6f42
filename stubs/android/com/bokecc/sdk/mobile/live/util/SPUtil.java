// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the SDK's key-value storage, kept through DWStorageUtil.
package com.bokecc.sdk.mobile.live.util;

import com.bokecc.sdk.mobile.util.DWStorageUtil;

public class SPUtil {
    private static final SPUtil INSTANCE = new SPUtil();

    public static SPUtil getInstance() { return INSTANCE; }

    public String getString(String key) {
        return DWStorageUtil.getDWSdkStorage() == null ? "" : DWStorageUtil.getDWSdkStorage().get(key);
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
