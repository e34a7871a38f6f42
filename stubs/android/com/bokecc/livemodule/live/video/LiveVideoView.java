// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the live video. Starting it plays the room's
// stream and reports that the stream started; a room that no login entered reports it has not.
package com.bokecc.livemodule.live.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;

public class LiveVideoView extends FrameLayout {
    public interface m {
        void onStreamStart();

        void onStreamEnd(boolean result);
    }

    private final DWReplayPlayer player = new DWReplayPlayer();
    private m streamCallback;

    public LiveVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnStreamCallback(m callback) { streamCallback = callback; }

    /** Where the vendor's service reports the stream starting and ending (tests report through it). */
    public m getOnStreamCallback() { return streamCallback; }

    public DWReplayPlayer getPlayer() { return player; }

    /** Starts (or resumes) playing. */
    public void s() {
        boolean live = DWLive.getInstance().getRoomInfo() != null;
        if (live) player.start();
        if (streamCallback != null) {
            if (live) streamCallback.onStreamStart(); else streamCallback.onStreamEnd(false);
        }
    }

    /** Pauses playing. */
    public void t() { player.pause(); }

    /** Resumes after a voice call or a check. */
    public void n() { player.start(); }

    /** A voice call began; video stays on only for a video call. */
    public void m(boolean streamVideo) { if (!streamVideo) player.pause(); }

    /** Releases the player. */
    public void l() { player.pause(); }
}
