package com.melvotor.jiuzhou.util

import android.content.pm.PackageManager
import com.google.gson.Gson
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.util.crypto.AesCipher

object UserSession {
    @JvmField
    val instance = this

    var user: User
        @JvmName("userProperty") get() = getUser()
        @JvmName("updateUserProperty") set(value) = updateUser(value)

    val versionName: String @JvmName("versionNameProperty") get() = getVersionName()

    val accessToken: String @JvmName("accessTokenProperty") get() = getAccessToken()

    object UserManager {
        fun getUser(): User = UserSession.getUser()
    }

    fun isLoggedIn(): Boolean {
        return ConfigPrefs.getBoolean2(AppConstants.instance.hasLoggedInKey, false)
    }

    fun saveUser(user: User) {
        ConfigPrefs.putBoolean2(AppConstants.instance.hasLoggedInKey, true)
        ConfigPrefs.putString2(AppConstants.instance.tokenKey, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, user.token));
        ConfigPrefs.putString2(AppConstants.instance.userInfoKey, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, Gson().toJson(user)));
    }

    fun logout() {
        ConfigPrefs.putBoolean2(AppConstants.instance.hasLoggedInKey, false)
        ConfigPrefs.putString2(AppConstants.instance.tokenKey, "")
        ConfigPrefs.putString2(AppConstants.instance.userInfoKey, "")
    }

    fun getUser(): User {
        var userJson = ConfigPrefs.getString3(AppConstants.instance.userInfoKey, "");
        var user = Gson().fromJson(AesCipher.decrypt(AppConstants.SESSION_CIPHER_KEY, userJson), User::class.java)
        return user;
    }

    fun updateUser(user: User) {
        ConfigPrefs.putString2(AppConstants.instance.userInfoKey, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, Gson().toJson(user)));
    }

    fun getAccessToken(): String {
        return if (isLoggedIn()) {
            try {
                AesCipher.decrypt(
                    AppConstants.SESSION_CIPHER_KEY,
                    ConfigPrefs.getString3(
                        AppConstants.instance.tokenKey,
                        ""
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }

        } else {
            ""
        }
    }

    fun getVersionName(): String {
        return getVersionInfo()["versionName"] as String
    }

    /**
     * 获取版本信息
     */
    fun getVersionInfo(): Map<String, Any> {
        val packageManager = AppUtils.getContext().packageManager
        val versionInfo = HashMap<String, Any>()

        try {
            val packageInfo = packageManager.getPackageInfo(AppUtils.getContext().packageName, 0)
            val versionName = packageInfo.versionName
            val versionCode = packageInfo.versionCode
            versionInfo["versionName"] = versionName
            versionInfo["versionCode"] = versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return versionInfo
    }
}
