// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the replay's controls, with its progress bar and fullscreen button.
package com.bokecc.livemodule.replay.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.bokecc.livemodule.c.b_2;
import com.bokecc.livemodule.live.room.LiveRoomLayout;
import com.bokecc.livemodule.replay.video.ReplayVideoView;

public class ReplayRoomLayout extends FrameLayout {
    public interface w {
        /** Close the replay. */
        void a();

        /** Go to landscape. */
        void b();

        /** The speed or line changed. */
        void c(int type);

        /** Video and document switched. */
        void d(LiveRoomLayout.State state);

        void switchVideoDoc(boolean showDoc);

        /** The viewer dragged the progress. */
        void e(int videoTime, int duration, float speedRate, boolean action, float adjustPX);
    }

    public LiveRoomLayout.State B = LiveRoomLayout.State.VIDEO;
    public final SeekBar h;
    private w listener;
    private ReplayVideoView videoView;
    private String recordId;

    public ReplayRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        h = new SeekBar(context);
        addView(h);
        TextView full = new TextView(context);
        full.setText("全屏");
        full.setTextColor(0xFFFFFFFF);
        full.setPadding(24, 24, 24, 24);
        full.setOnClickListener(v -> { if (listener != null) listener.b(); });
        addView(full, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setVideoView(ReplayVideoView view) { videoView = view; }

    public void setReplayRoomStatusListener(w l) { listener = l; }

    /** Where the replay's controls report the viewer's taps (tests report through it). */
    public w getReplayRoomStatusListener() { return listener; }

    public void setVideoDocSwitchText(LiveRoomLayout.State state) { B = state; }

    public void setRecordId(String id) { recordId = id; }

    /** Continues the given recording from where it was left. */
    public void I(long lastPosition, String id) {
        recordId = id;
        b_2.j().k().seekTo(lastPosition);
    }

    /** Starts the replay. */
    public void F() {}
}
