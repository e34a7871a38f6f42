// Stand-in for the 7moor customer-service chat SDK (a service, not to be had): the chat session.
package com.moor.imkf;

public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();
    private String userName;
    private String userId;

    public static IMChatManager getInstance() { return INSTANCE; }

    /** Ends the current chat session, if any. */
    public void quitSDk() {
        // Only forgets the name and id; contacts no service.
        userName = null;
        userId = null;
    }

    public void startSession(String name, String id) {
        userName = name;
        userId = id;
    }
}
