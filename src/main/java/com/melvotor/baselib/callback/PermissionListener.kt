/*
 * Callback through which BaseActivity.requestPermissions reports its result.
 */
package com.melvotor.baselib.callback

interface PermissionListener {
    fun onGranted() //申请权限全部通过

    fun onDenied(deniedPermissions: List<String>) //有权限未通过，deniedPermissions中为未通过的权限
}
