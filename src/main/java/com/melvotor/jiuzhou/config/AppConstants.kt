package com.melvotor.jiuzhou.config

import android.Manifest

object AppConstants {
    /**
     * 微信开放平台授权AppID
     */
    val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    val TIMEOUT_SECONDS = 900
    val COUNTDOWN_SECONDS = 60
    val HAS_LOGGED_IN_KEY = "hasLogined"
    val TOKEN_KEY = "token"
    val USER_INFO_KEY = "userInfo"
    val HISTORY_SEARCH_KEY = "historySearch"
    val HAS_SHOW_LAUNCH_PROTOCOL_KEY = "hasShowLaunchProtocol"
    val LIVE_REMIND_SWITCH_KEY = "liveRemindSwitch"
    val MESSAGE_REMIND_SWITCH_KEY = "messageRemindSwitch"

    val LOGIN_TYPE_WECHAT = 2
    val LOGIN_TYPE_PHONE = 3

    val FETCH_PAGE_SIZE = 4

    val DEFAULT_TAB = 1
    val VIEW_MODE_LIST = 2

    val TYPE_DEFAULT = 1

    val ROLE_TEACHER = 2
    val ROLE_STUDENT = 3

    val STATUS_PENDING = 1
    val STATUS_APPROVED = 2

    val SORT_ORDER = 2

    val MAX_RETRY_COUNT = 3

    /**
     * 分页请求的默认条数
     */
    val PAGE_LIMIT = 10

    val NO_ANSWER_TEXT = "noAnswer"

    /**
     * 存储与摄像头权限
     */
    val REQUIRED_PERMISSIONS = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)
    /**
     * 读写权限
     */
    val STORAGE_PERMISSIONS = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * 摄像头.录音权限
     */
    val CAMERA_AUDIO_PERMISSIONS = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

}
