// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the viewer that logged in.
package com.bokecc.sdk.mobile.live.pojo;

public class Viewer {
    private final String name;

    public Viewer(String name) { this.name = name; }

    public String getName() { return name; }
}
