// Stand-in for ShareSDK's WeChat platform (a sign-in service, not to be had).
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
