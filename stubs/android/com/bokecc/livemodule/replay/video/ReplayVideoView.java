// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the replay video, backed by the replay player.
package com.bokecc.livemodule.replay.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.bokecc.livemodule.c.b_2;

public class ReplayVideoView extends FrameLayout {
    private boolean showSpeed = true;

    public ReplayVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Starts (or resumes) playing. */
    public void r() { b_2.j().k().start(); }

    /** Releases the player. */
    public void k() {
        b_2.j().k().pause();
        b_2.j().k().seekTo(0);
    }

    /** Stops playing. */
    public void o() { b_2.j().k().pause(); }

    /** Pauses playing. */
    public void p() { b_2.j().k().pause(); }

    public void setShowSpeed(boolean show) { showSpeed = show; }
}
