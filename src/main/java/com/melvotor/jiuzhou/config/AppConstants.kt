package com.melvotor.jiuzhou.config

import android.Manifest

object AppConstants {
    @JvmField
    val instance = this

    /**
     * 微信开放平台授权AppID
     */
    val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * AES key (16 bytes) under which UserSession keeps the token and the user.
     */
    val SESSION_CIPHER_KEY = "jz-session-key16"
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

    /**
     * 相机与存储权限
     */
    val cameraPermissions = arrayOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The server's course categories 创业 and 技能 (zy_currency_category_id), and the lesson types
     * 点播课 and 直播课 as DEFAULT_TAB and VIEW_MODE_LIST give them.
     */
    val CATEGORY_KNOWLEDGE_PAYMENT = 1
    val CATEGORY_SKILL_PAYMENT = 2
    val LESSON_TYPE_VOD = DEFAULT_TAB
    val LESSON_TYPE_LIVE = VIEW_MODE_LIST

    val wechatAppId get() = WECHAT_APP_ID
    val timeoutSeconds @JvmName("timeoutSecondsValue") get() = TIMEOUT_SECONDS
    fun getTimeoutSeconds() = TIMEOUT_SECONDS
    fun getCountdownSeconds() = COUNTDOWN_SECONDS
    val hasLoggedInKey get() = HAS_LOGGED_IN_KEY
    val tokenKey get() = TOKEN_KEY
    val userInfoKey get() = USER_INFO_KEY
    val historySearchKey get() = HISTORY_SEARCH_KEY
    val hasShowLaunchProtocolKey get() = HAS_SHOW_LAUNCH_PROTOCOL_KEY
    val liveRemindSwitchKey get() = LIVE_REMIND_SWITCH_KEY
    val messageRemindSwitchKey get() = MESSAGE_REMIND_SWITCH_KEY
    val loginTypeWechat get() = LOGIN_TYPE_WECHAT
    val loginTypePhone get() = LOGIN_TYPE_PHONE
    val fetchPageSize get() = FETCH_PAGE_SIZE
    val defaultTab @JvmName("defaultTabValue") get() = DEFAULT_TAB
    fun getDefaultTab() = DEFAULT_TAB
    val viewModeList @JvmName("viewModeListValue") get() = VIEW_MODE_LIST
    fun getViewModeList() = VIEW_MODE_LIST
    val typeDefault get() = TYPE_DEFAULT
    val roleTeacher get() = ROLE_TEACHER
    val roleStudent get() = ROLE_STUDENT
    val statusPending get() = STATUS_PENDING
    fun getStatusApproved() = STATUS_APPROVED
    val pageLimit get() = PAGE_LIMIT
    fun getNoAnswerText() = NO_ANSWER_TEXT
    @get:JvmName("getNoAnswerTextAlias")
    val NoAnswerText get() = NO_ANSWER_TEXT
    val requiredPermissions @JvmName("requiredPermissionsValue") get() = REQUIRED_PERMISSIONS
    fun getRequiredPermissions() = REQUIRED_PERMISSIONS
    val storagePermissions @JvmName("storagePermissionsValue") get() = STORAGE_PERMISSIONS
    fun getStoragePermissions() = STORAGE_PERMISSIONS
    val cameraAudioPermissions get() = CAMERA_AUDIO_PERMISSIONS
}
