// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the voice-call video area.
package com.bokecc.livemodule.live.morefunction.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RTCVideoLayout extends FrameLayout {
    public RTCVideoLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Releases the call view. */
    public void k() { setVisibility(GONE); }

    /** The call ended. */
    public void l() { setVisibility(GONE); }

    /** The call began; the area shows when it carries video. */
    public void m(boolean streamVideo, boolean streamAudio, String streamId) { setVisibility(streamVideo ? VISIBLE : GONE); }

    /** The call failed. */
    public void o(Exception e) { setVisibility(GONE); }
}
