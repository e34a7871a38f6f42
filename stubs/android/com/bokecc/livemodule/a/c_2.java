// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the live core handler. A voice call is allowed
// in a room that a login entered; a request to speak connects at once, and hanging up is reported to the room.
package com.bokecc.livemodule.a;

import com.bokecc.sdk.mobile.live.DWLive;

public class c_2 {
    private static final c_2 INSTANCE = new c_2();
    private g rtcListener;
    private boolean speaking;

    public static c_2 o() { return INSTANCE; }

    /** Whether the room shows a document beside the video. */
    public boolean r() { return false; }

    /** Cancels a request to speak. */
    public void m() { speaking = false; }

    /** Whether voice calls are allowed in this room. */
    public boolean t() { return DWLive.getInstance().getRoomInfo() != null; }

    /** Asks to speak, with video or voice only. */
    public void J(boolean video) {
        speaking = true;
        if (rtcListener != null) rtcListener.onEnterSpeak(video, true, "stream-" + System.currentTimeMillis());
    }

    /** Whether a voice call is on. */
    public boolean u() { return speaking; }

    public void C(g listener) {
        rtcListener = listener;
        DWLive.getInstance().setOnDisconnectSpeak(() -> {
            speaking = false;
            listener.onDisconnectSpeak();
        });
    }
}
