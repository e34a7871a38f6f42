// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the barrage (bullet comments) layer.
package com.bokecc.livemodule.live.chat.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BarrageLayout extends FrameLayout {
    public BarrageLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Starts showing the barrage. */
    public void k() { setVisibility(VISIBLE); }

    /** Stops showing the barrage. */
    public void l() { setVisibility(GONE); }
}
