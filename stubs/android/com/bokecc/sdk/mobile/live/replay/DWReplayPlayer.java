// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the replay's player, a clock that plays, pauses and seeks.
package com.bokecc.sdk.mobile.live.replay;

import android.os.SystemClock;

public class DWReplayPlayer {
    private boolean playing;
    private long position;
    private long startedAt;

    public boolean isPlaying() { return playing; }

    public void start() {
        if (!playing) startedAt = SystemClock.uptimeMillis();
        playing = true;
    }

    public void pause() {
        if (playing) position += SystemClock.uptimeMillis() - startedAt;
        playing = false;
    }

    public void seekTo(long millis) {
        position = millis;
        startedAt = SystemClock.uptimeMillis();
    }
}
