/*
 * Keeps the signed-in user in ConfigPrefs as a logged-in flag plus the token and the
 * Gson-serialised User, each passed through AesCipher with SESSION_CIPHER_KEY before it is stored.
 * saveUser has to run before getUser or getAccessToken return real data. logout clears the flag
 * and blanks both strings. The same object also reads the app's version name and code from
 * PackageManager.
 */
package com.melvotor.jiuzhou.util

import android.content.pm.PackageManager
import com.google.gson.Gson
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.util.crypto.AesCipher

object UserSession {
    fun isLoggedIn(): Boolean {
        return ConfigPrefs.getBoolean(AppConstants.HAS_LOGGED_IN_KEY, false)
    }

    fun saveUser(user: User) {
        ConfigPrefs.putBoolean(AppConstants.HAS_LOGGED_IN_KEY, true)
        // The token is stored on its own, so getAccessToken can decrypt it without parsing the
        // whole User JSON.
        ConfigPrefs.putString(AppConstants.TOKEN_KEY, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, user.token));
        ConfigPrefs.putString(AppConstants.USER_INFO_KEY, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, Gson().toJson(user)));
    }

    fun logout() {
        ConfigPrefs.putBoolean(AppConstants.HAS_LOGGED_IN_KEY, false)
        ConfigPrefs.putString(AppConstants.TOKEN_KEY, "")
        ConfigPrefs.putString(AppConstants.USER_INFO_KEY, "")
    }

    fun getUser(): User {
        var userJson = ConfigPrefs.getString(AppConstants.USER_INFO_KEY, "");
        var user = Gson().fromJson(AesCipher.decrypt(AppConstants.SESSION_CIPHER_KEY, userJson), User::class.java)
        return user;
    }

    fun updateUser(user: User) {
        // Rewrites only the user JSON; the login flag and the token stay as saveUser left them.
        ConfigPrefs.putString(AppConstants.USER_INFO_KEY, AesCipher.encrypt(AppConstants.SESSION_CIPHER_KEY, Gson().toJson(user)));
    }

    fun getAccessToken(): String {
        // Returns an empty string when the flag is false or decryption throws, so callers always
        // get a non-null token.
        return if (isLoggedIn()) {
            try {
                AesCipher.decrypt(
                    AppConstants.SESSION_CIPHER_KEY,
                    ConfigPrefs.getString(
                        AppConstants.TOKEN_KEY,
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
            // Flag 0 requests basic package info. If the lookup throws NameNotFoundException, the
            // map comes back empty.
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
