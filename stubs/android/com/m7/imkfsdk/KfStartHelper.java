// Stand-in for the 7moor customer-service chat SDK (a service, not to be had): opening a chat
// hands the user's name and id (the app passes the phone) to the chat session.
package com.m7.imkfsdk;

import android.app.Activity;
import com.moor.imkf.IMChatManager;

public class KfStartHelper {
    public KfStartHelper(Activity activity) {}

    /**
     * Ignores accessId and contacts no server.
     */
    public void initSdkChat(String accessId, String userName, String userId) {
        IMChatManager.getInstance().startSession(userName, userId);
    }
}
