// Stand-in for the CC live SDK (a vendor streaming service, not to be had here): the replay session. A login with a room, a user and a record
// id opens the recording, answering on a worker thread; one without them fails.
package com.bokecc.sdk.mobile.live.replay;

import android.text.TextUtils;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();
    private DWLiveReplayLoginListener loginListener;
    private ReplayLoginInfo loginInfo;

    public static DWLiveReplay getInstance() { return INSTANCE; }

    public void setLoginParams(DWLiveReplayLoginListener listener, ReplayLoginInfo info) {
        loginListener = listener;
        loginInfo = info;
    }

    public void startLogin() {
        DWLiveReplayLoginListener listener = loginListener;
        ReplayLoginInfo info = loginInfo;
        new Thread(() -> {
            if (info == null || TextUtils.isEmpty(info.getRoomId()) || TextUtils.isEmpty(info.getUserId()) || TextUtils.isEmpty(info.getRecordId())) {
                listener.onException(new DWLiveException("room, user or record id missing"));
                return;
            }
            listener.onLogin(new TemplateInfo());
        }).start();
    }
}
