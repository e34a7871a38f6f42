/*
 * Checks runtime permissions for a context. A null context is never granted, and below Android 6.0
 * (API M) every permission counts as granted without a check.
 */
package com.bokecc.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
	
	private static String[] storagePermissions = {	Manifest.permission.READ_EXTERNAL_STORAGE,
													Manifest.permission.WRITE_EXTERNAL_STORAGE};
	
	public static boolean hasPermission(Context context, String permission){
		if(null == context) {
			return false;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? true: false;
		} else {
            return true;
		}
	}
	
	/**
	 * Returns true once either the read or the write storage permission is granted; it does not
	 * need both.
	 */
	public static boolean hasStoragePermission(Context context){
        for(String permission : storagePermissions){
            if(PermissionUtils.hasPermission(context, permission))
                return true;
        }
		return false;
	}
	
}
