// Stand-in for ShareSDK (a sign-in service, not to be had): a sign-in platform. showUser answers
// on a worker thread, as the real SDK does: with the account that signIn() set, or an error.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private String heldUserId;
    private String heldUserIcon;
    private PlatformActionListener listener;

    /** The account this platform signs in as: set by a test or the run, standing for the user's answer. */
    public void signIn(String userId, String userIcon) {
        heldUserId = userId;
        heldUserIcon = userIcon;
    }

    public PlatformDb getDb() { return db; }

    public PlatformActionListener getPlatformActionListener() { return listener; }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    public void removeAccount(boolean removeCookie) {
        db.userId = "";
        db.userIcon = "";
    }

    /**
     * The account argument is ignored and onComplete gets an empty map in this stub, unlike
     * ShareSDK, which passes the user's details.
     */
    public void showUser(String account) {
        PlatformActionListener l = listener;
        new Thread(() -> {
            if (l == null) return;
            if (heldUserId == null) {
                l.onError(this, ACTION_USER_INFOR, new IllegalStateException("no account to sign in"));
                return;
            }
            db.userId = heldUserId;
            db.userIcon = heldUserIcon;
            l.onComplete(this, ACTION_USER_INFOR, new java.util.HashMap<>());
        }).start();
    }
}
