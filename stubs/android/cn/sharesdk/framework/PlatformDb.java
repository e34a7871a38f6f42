// Stand-in for ShareSDK (a sign-in service, not to be had): the signed-in account.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId = "";
    String userIcon = "";

    public String getUserId() { return userId; }

    public String getUserIcon() { return userIcon; }
}
