// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the viewer that logged in.
package com.bokecc.sdk.mobile.live.pojo;

public class Viewer {
    public Viewer(String name) {}
}
