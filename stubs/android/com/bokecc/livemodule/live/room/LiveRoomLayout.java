// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the live room's controls over the video, with its fullscreen button.
package com.bokecc.livemodule.live.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bokecc.livemodule.live.video.LiveVideoView;

public class LiveRoomLayout extends FrameLayout {
    public enum State { VIDEO, DOC, OPEN_DOC, OPEN_VIDEO }

    public interface q {
        /** Close the room. */
        void a();

        /** Go to landscape. */
        void b();

        /** The number of viewers online. */
        void c(int num);

        /** Video and document switched. */
        void d(State state);

        /** The viewer was removed from the room. */
        void e();
    }

    public State x = State.VIDEO;
    private final TextView switchText;
    private final View fullView;
    private q listener;
    private LiveVideoView video;
    private boolean barrage;

    public LiveRoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchText = new TextView(context);
        TextView full = new TextView(context);
        full.setText("全屏");
        full.setTextColor(0xFFFFFFFF);
        full.setPadding(24, 24, 24, 24);
        full.setOnClickListener(v -> { if (listener != null) listener.b(); });
        fullView = full;
        addView(switchText);
        addView(fullView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setLiveRoomStatusListener(q l) { listener = l; }

    /** Where the vendor's service reports the room's events, such as the viewer being removed (tests report through it). */
    public q getLiveRoomStatusListener() { return listener; }

    /** Starts the room: the video plays. */
    public void K() { if (video != null) video.s(); }

    /** The current video/document state. */
    public State L() { return x; }

    /** Shows or hides the barrage switch. */
    public void B(boolean enabled) { barrage = enabled; }

    public View getFullView() { return fullView; }

    public void setSwitchText(State state) { switchText.setText(state == State.OPEN_DOC ? "文档" : "视频"); }

    public void setVideo(LiveVideoView videoView) { video = videoView; }
}
