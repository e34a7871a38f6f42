// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the live room session. A login with a room and a user id
// enters the room and answers on a worker thread, as the SDK does; one without them fails.
package com.bokecc.sdk.mobile.live;

import android.text.TextUtils;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

public class DWLive {
    private static final DWLive INSTANCE = new DWLive();
    private DWLiveLoginListener loginListener;
    private LoginInfo loginInfo;
    private RoomInfo roomInfo;
    private Runnable onDisconnectSpeak;

    public static DWLive getInstance() { return INSTANCE; }

    public void setDWLiveLoginParams(DWLiveLoginListener listener, LoginInfo info) {
        loginListener = listener;
        loginInfo = info;
    }

    public void startLogin() {
        DWLiveLoginListener listener = loginListener;
        LoginInfo info = loginInfo;
        new Thread(() -> {
            if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId())) {
                listener.onException(new DWLiveException("room or user id missing"));
                return;
            }
            roomInfo = new RoomInfo();
            listener.onLogin(new TemplateInfo(), new Viewer(info.getViewerName()), roomInfo, new PublishInfo());
        }).start();
    }

    public RoomInfo getRoomInfo() { return roomInfo; }

    public void getPracticeInformation() {}

    /** Where the live module hears that a voice call ended. */
    public void setOnDisconnectSpeak(Runnable callback) { onDisconnectSpeak = callback; }

    /** Hangs up the voice call, and reports it to the room. */
    public void disConnectSpeak() {
        if (onDisconnectSpeak != null) onDisconnectSpeak.run();
    }
}
