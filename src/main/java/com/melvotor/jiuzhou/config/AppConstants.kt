/*
 * Gathers app-wide constants in one object: the WeChat app id, the session cipher key, timeouts,
 * string keys, numeric codes for user groups, course types, live and learning states, the page
 * size and runtime permission sets. Only the two const vals are inlined into callers at compile
 * time; the rest are read from the object, which initializes them on first access.
 */
package com.melvotor.jiuzhou.config

import android.Manifest

object AppConstants {
    /**
     * 微信开放平台授权AppID
     */
    val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * AES key (16 bytes) under which UserSession keeps the token and the user.
     */
    val SESSION_CIPHER_KEY = "jz-session-key16"
    const val TIMEOUT_SECONDS = 900
    const val COUNTDOWN_SECONDS = 60
    val HAS_LOGGED_IN_KEY = "hasLogined"
    val TOKEN_KEY = "token"
    val USER_INFO_KEY = "userInfo"
    val HISTORY_SEARCH_KEY = "historySearch"
    val HAS_SHOW_LAUNCH_PROTOCOL_KEY = "hasShowLaunchProtocol"
    val LIVE_REMIND_SWITCH_KEY = "liveRemindSwitch"
    val MESSAGE_REMIND_SWITCH_KEY = "messageRemindSwitch"

    /**
     * User group codes are 2, 3 and 4; no value here is 1, so a group of 1 matches none of them.
     */
    val USER_GROUP_STUDENT = 2
    val USER_GROUP_TEACHER = 3

    val USER_GROUP_SCHOOL = 4

    val COURSE_TYPE_DEMAND = 1
    val COURSE_TYPE_LIVE = 2

    /**
     * Live course states take 1, 2 and 3 in the order upcoming, live, replay; course types and
     * learning states likewise start at 1.
     */
    val LIVE_STATUS_UPCOMING = 1

    val LIVE_STATUS_LIVE = 2
    val LIVE_STATUS_REPLAY = 3

    val LEARN_STATUS_STUDYING = 1
    val LEARN_STATUS_FINISHED = 2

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

    /**
     * 相机与存储权限
     */
    val CAMERA_PERMISSIONS = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The server's course categories 创业 and 技能 (zy_currency_category_id).
     */
    val CATEGORY_KNOWLEDGE_PAYMENT = 1
    val CATEGORY_SKILL_PAYMENT = 2
}
