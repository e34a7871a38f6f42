/*
 * Sets up third-party SDKs once at process start. onCreate backs the SDK storage with
 * SharedPreferences, starts a local DRM server and initializes the live engine unless it is
 * already running. It then reports the Mob policy grant and configures Bugly's upgrade dialog.
 * onTerminate stops the DRM server.
 */
package com.melvotor.jiuzhou.app

import android.content.Context
import android.os.Environment
import android.widget.Toast
import core.logging.util.Logger
import com.bokecc.sdk.mobile.drm.DRMServer
import com.bokecc.sdk.mobile.live.DWLiveEngine
import com.bokecc.sdk.mobile.util.DWSdkStorage
import com.bokecc.sdk.mobile.util.DWStorageUtil
import com.github.anzewei.parallaxbacklayout.ParallaxHelper
import com.mob.MobSDK
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.melvotor.baselib.common.BaseApp
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import java.io.File

class MyApp: BaseApp() {

    /**
     * Created on the first startDrmServer() call and reused by later calls.
     */
    private var drmServer:DRMServer? = null

    private fun initDwStorage() {
        DWStorageUtil.setDWSdkStorage(object  : DWSdkStorage(){
            private  val sharedPreferences = applicationContext.getSharedPreferences("mystorage", Context.MODE_PRIVATE)

            // Missing keys come back as an empty string, not null.
            override fun get(key: String): String {
                return sharedPreferences.getString(key, "")
            }

            override fun put(key: String, value: String) {
                // commit() writes synchronously before it returns.
                sharedPreferences.edit()
                        .putString(key, value)
                        .commit()
            }
        })
    }

     fun startDrmServer() {
        // The retry count is set only when the server is first created.
        if (drmServer == null) {
            drmServer = DRMServer()
            // 设置重试次数
            drmServer?.setRequestRetryCount(20)
        }
         // A failed start shows a long toast carrying the exception message, and onDrmPortReady is
         // skipped.
         try {
            drmServer?.start()
            onDrmPortReady(drmServer!!.port)
        } catch (e:Exception) {
             Toast.makeText(applicationContext, "启动解密服务失败，请检查网络限制情况:" + e.message, Toast.LENGTH_LONG).show()
        }
    }

    fun onDrmPortReady(port: Int){

    }

    override fun onCreate() {
        super.onCreate()
        Logger.setLevel(3)
        registerActivityLifecycleCallbacks(ParallaxHelper.getInstance())
        initDwStorage()
        startDrmServer()
        // Initializes the live engine only when no instance exists yet, so running onCreate's
        // setup again does not initialize it twice.
        if (DWLiveEngine.getInstance() == null) {
            DWLiveEngine.init(this, true)
        } else {
            Logger.d("MyApp", "DWLiveEngine has init")
        }

        MobSDK.submitPolicyGrantResult(true,null)
        // Runs after setLevel, so logging through Logger is off from this point on.
        Logger.setEnabled(false)


        Beta.upgradeDialogLayoutId = R.layout.app_upgrade_dialog
        val canShowUpgradeActs = Beta.canShowUpgradeActs
        // The upgrade dialog may appear only on the activities added to this list.
        canShowUpgradeActs.add(LoginRegisterActivity::class.java)
        canShowUpgradeActs.add(MainActivity::class.java)
        Beta.storageDir = File(Environment.getExternalStorageDirectory().toString() + "/Download")
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }

    override fun onTerminate() {
        drmServer?.stop()
        super.onTerminate()
    }
}
