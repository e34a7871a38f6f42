// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): a failed login or call.
package com.bokecc.sdk.mobile.live.Exception;

public class DWLiveException extends Exception {
    public DWLiveException(String message) { super(message); }
}
