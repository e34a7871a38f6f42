/*
 * Holds user-facing Chinese texts for network, host-lookup, parse, unknown and file-write
 * failures; the fields are public, static and not final, so other code can reassign them at
 * runtime.
 */
package com.bokecc.common.http.message;

public class ErrorMessages {

    public static String networkUnavailableMessage = "网络无法访问，请确认网络正常后重试！";
    public static String connectTimeoutMessage = "网络连接超时！";
    public static String connectFailedMessage = "网络连接失败！";
    public static String unknownNetworkErrorMessage = "未知网络错误！";
    public static String unknownHostMessage = "域名无法解析！";
    public static String unknownErrorPrefix = "未知错误：";
    public static String parseErrorMessage = "数据解析错误！";

    public static String writeFailedMessage = "文件写入失败，请在系统设置中开启软件存储权限！";
    public static String storageFullMessage = "存储卡已满，请删除一些文件后重试！";
    public static String unknownWriteErrorMessage = "文件写入未知错误！";
}
