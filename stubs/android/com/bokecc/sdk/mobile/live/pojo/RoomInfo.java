// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the room a login entered; no barrage and no countdown unless set.
package com.bokecc.sdk.mobile.live.pojo;

public class RoomInfo {
    private int barrage;
    private int openLiveCountdown;
    private long liveCountdown;

    public int getBarrage() { return barrage; }
    public int getOpenLiveCountdown() { return openLiveCountdown; }
    public long getLiveCountdown() { return liveCountdown; }
}
