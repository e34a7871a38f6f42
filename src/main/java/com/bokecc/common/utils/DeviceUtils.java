/*
 * Static helpers that read device, screen, network, storage and package details through the shared
 * ApplicationData.context, which must be set before most of them are called. Most getters catch
 * exceptions, print them and return an empty string or a default object, so callers get a value
 * instead of an error. The class also routes logging through Logger and shows toasts.
 */
package com.bokecc.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.bokecc.common.application.ApplicationData;
import com.bokecc.common.core.Logger;
import com.bokecc.common.http.model.NetworkState;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceUtils {

	/**
	 * Returns an empty string when the setting is null or the lookup throws, for example when the
	 * context is not yet set.
	 */
	public static String getAndroidId() {
		String id = "";
		try {
			id = Settings.Secure.getString(ApplicationData.context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (null == id) {
				id = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * A new formatter is made on each call, in the default locale, giving 24-hour local time as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		//设置要获取到什么样的时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		//获取String类型的时间
		return sdf.format(date);
	}

	/**
	 * Builds the files path from the data directory and the package name, giving <data
	 * dir>/data/<package>/files.
	 */
	@SuppressLint("SdCardPath")
	public static String getFilesDirPath() {
		return Environment.getDataDirectory() + "/data/" + getPackageName() + "/files";
	}

    /**
     * 获取本地IP函数
     */
	public static String getLocalIp() {
		// Returns the first non-loopback IPv4 address found. If that address is private (10.x,
		// 192.168.x or 172.16 to 172.31), it returns an empty string without looking at later
		// addresses; any failure also gives an empty string.
		try {
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface nif = enumeration.nextElement();
				Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress ip = inetAddresses.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						String ret = ip.getHostAddress().toString();
						if (ret.startsWith("10.")) {
							return "";
						} else if (ret.startsWith("192.168.")) {
							return "";
						} else if (ret.startsWith("172.")) {
							int ipp = Integer.valueOf(ret.split("\\.")[1]);
							if (ipp >= 16 && ipp <= 31) {
								return "";
							}
						}
						return ret;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static NetworkState getNetworkState() {
		NetworkState ret = new NetworkState();
		// If the lookup throws, the new NetworkState keeps its default and reports connected.
		try {
			ConnectivityManager manager = (ConnectivityManager) ApplicationData.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
				ret.setConnected(false);
			} else {
				ret.setConnected(true);
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					ret.setMobile(false);
					ret.setNetworkName(activeNetworkInfo.getTypeName());
				} else {
					ret.setMobile(true);
					ret.setNetworkName(activeNetworkInfo.getExtraInfo());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String getPackageName() {
		return ApplicationData.context.getPackageName();
	}

	public static String getDeviceModel() {
		String model = "";
		try {
			model = Build.MODEL;
			if (null == model) {
				model = "";
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return model;
	}

	public static String getStoragePath() {
		// External storage is used only when it is mounted and writable; otherwise the internal
		// files path is returned.
		boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		String path;
		if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
			path = getExternalStoragePath();
		} else {
			path = getFilesDirPath();
		}
		return path;
	}

	// 获取屏幕高度
	public static int getScreenHeight() {
		// When the global setting force_fsg_nav_bar is nonzero, the full real display height is
		// used. Otherwise, or if reading that setting throws, the height comes from the resource
		// display metrics.
		try {
			// It need to take account hasNavigationBar.
			if (Settings.Global.getInt(ApplicationData.context.getContentResolver(),
					"force_fsg_nav_bar", 0) != 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager) ApplicationData.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
				return dm.heightPixels;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ApplicationData.context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}

	// 获取屏幕宽度
	public static int getScreenWidth() {
		// Reads the resource display metrics with no exception handling, so it throws if the
		// context is null.
		return ApplicationData.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Free space in bytes is available blocks times block size, e.g. 1,000 blocks of 4,096 bytes
	 * give 4,096,000.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	public static String getExternalStoragePath() {
		String path = "";
		File sdCardDir = Environment.getExternalStorageDirectory();
		path = sdCardDir.getPath();
		return path;
	}

	public static String getOsVersion() {
		String version = "";
		try {
			version = Build.VERSION.RELEASE;
			if (null == version) {
				version = "";
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return version;
	}

	public static String getAppVersion() {
		PackageManager manager = ApplicationData.context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void logColossus(String msg){//巨人日志
		Logger.log("colossus", msg);
	}

	public static void log(String tag, String msg){
		Logger.log(tag, msg);
	}

	/**
	 * Does nothing for an empty or null message or a null context; isLong picks the long or the
	 * short duration.
	 */
	public static void showToast(String message, boolean isLong) {
		if(TextUtils.isEmpty(message)) return;
		Context context = ApplicationData.context;
		if(message == null || context == null) return;
		Toast t = Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		t.show();
	}

}
