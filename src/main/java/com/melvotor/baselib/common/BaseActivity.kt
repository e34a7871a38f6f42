/*
 * Base screen for subclasses: onCreate records the instance in a shared list ordered by creation,
 * sets the content from getContentView or the inflated getLayoutId layout, optionally wraps it in
 * a StateView and a swipe-back layout, then calls initView, initPresenter, initData, initListener
 * and loadData in that order. Subclasses steer these steps by overriding the open flag and getter
 * methods. A single loadingDialog field holds the current tip dialog, shared by showTipDialog,
 * updateTipText, dismissLoading and onDestroy. Runtime permissions go through requestPermissions,
 * which stores the listener that onRequestPermissionsResult later answers.
 */
package com.melvotor.baselib.common

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.github.anzewei.parallaxbacklayout.ParallaxHelper
import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout
import com.github.nukc.stateview.StateView
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.melvotor.baselib.R
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.WindowHeightAdjuster
import com.melvotor.baselib.util.statusbar.StatusBarUtil

abstract class BaseActivity : RxAppCompatActivity() {

    companion object {
        /**
         * Activities in onCreate order, added in onCreate and removed in onDestroy; the last entry
         * is the most recently created one still alive.
         */
        val activityStack = ArrayList<Activity>()

        /**
         * Exposes the same list typed as read-only, not a copy.
         */
        val activities: List<Activity> get() = activityStack

        /**
         * Last entry of the list, or null when none are alive; e.g. with A then B created and
         * neither destroyed, this is B.
         */
        val topActivity: Activity?
            get() {
                if (activities.isNullOrEmpty()) {
                    return null
                }
                return activities[activities.size - 1]
            }

    }

    /**
     * Assigned in onCreate only when hasStateView() is true, otherwise null unless a subclass sets
     * it.
     */
    var stateView: StateView? = null
        protected set

    /**
     * The one tip dialog this screen tracks; showTipDialog replaces it, and dismissLoading,
     * updateTipText and onDestroy act on it.
     */
    private var loadingDialog: QMUITipDialog? = null
    /**
     * Set by requestPermissions; onRequestPermissionsResult reads it only once it is initialized.
     */
    lateinit var mPermissionListener: PermissionListener
    /**
     * Root of the content as set in onCreate; initStatusBar inserts its spacer into it, so it must
     * be non-null by then.
     */
    private var contentView: ViewGroup? = null


    /**
     * 状态栏布局
     */
    private var statusBarView: View? = null


    /**
     * 运行时权限请求码
     */
    private val permissionRequestCode = 0x123


    /**
     * Returns false for every key, so no key is consumed and the dialog's own handling, including
     * cancel on back since the dialog is cancelable, still applies.
     */
    private object BackKeyListener : DialogInterface.OnKeyListener {

        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                event?.action
            }
            return false
        }
    }


    private val keyListener: DialogInterface.OnKeyListener = BackKeyListener

    /**
     * 结束前一个activity
     */
    protected fun finishPreviousActivity() {
        // With a single entry there is nothing before it; otherwise the entry just below the top,
        // by creation order, is finished, whichever activity calls this.
        if (activityStack.size == 1) {
            return
        }
        activityStack[activityStack.size - 2].finish()
    }

    /**
     * 关闭loading布局
     */
    protected fun dismissLoading() {
        // Skipped once finishing; the dialog is dismissed only if it is currently showing.
        if (!isFinishing && loadingDialog != null) {
            if (loadingDialog!!.isShowing()) {
                loadingDialog?.dismiss()
            }
        }
    }

    //获取状态栏背景色
    open fun getStatusBarColor(): Int {
        // A resource id, passed to setBackgroundResource on the status bar spacer.
        return R.color.colorPrimary
    }

    open fun getContentView(): View? {

        // Null makes onCreate inflate getLayoutId(); a non-null view must be a ViewGroup or the
        // cast in onCreate throws.
        return null
    }

    fun isWeChatInstalled(): Boolean {
        return isPackageInstalled("com.tencent.mm")
    }



    /**
     * 初始化状态栏
     */
    fun initStatusBar() {
        // A spacer as tall as the status bar goes at index 0 of the content root, pushing the
        // layout below the bar; its LinearLayout params assume that root is a LinearLayout.
        // Skipped when isStatusBarHidden() is true.
        if (!isStatusBarHidden() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置一个同状态栏等高的布局
            statusBarView = View(this)
            //获取状态栏高度
            var statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this)
            // Falls back to 25dp when the helper reports no height.
            if (statusBarHeight <= 0) {
                statusBarHeight = AppUtils.dpToPx(25)
            }
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
            statusBarView?.setLayoutParams(lp)

            statusBarView?.setBackgroundResource(getStatusBarColor())

            //添加到LinearLayout容器根View中
            contentView!!.addView(statusBarView, 0)
        }

        // On these systems, or from Lollipop on, QMUI makes the bar translucent; other older
        // systems use StatusBarUtil instead.
        if (QMUIDeviceHelper.isMIUI() || QMUIDeviceHelper.isFlyme() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QMUIStatusBarHelper.translucent(this)
        } else {
            StatusBarUtil.makeStatusBarTransparent(this)
        }
        // 设置状态栏亮色、暗色
        if (isLightStatusBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(this)
        }


        // Attaches WindowHeightAdjuster to the window's content view, only above KitKat and only
        // when the subclass keeps this enabled.
        if (isStatusBarPaddingEnabled() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            WindowHeightAdjuster.attach(findViewById<View>(android.R.id.content))
        }
    }

    open fun isStatusBarPaddingEnabled(): Boolean {
        return true
    }



    /**
     * Passed to ParallaxBackLayout.setLayoutType in onCreate.
     */
    open fun getSwipeOffset(): Int {
        return 0
    }

    /**
     * Passed to setEdgeFlag on the swipe-back layout in onCreate.
     */
    open fun getSwipeEdgeFlag(): Int {
        return 1
    }



    /**
     * When false, onCreate sets up no swipe-back layout.
     */
    open fun isSwipeBackEnabled(): Boolean {
        return true
    }

    //是否使用隐藏StatusBar代替全屏 Flag
    open fun isStatusBarHidden(): Boolean {
        // When true, initStatusBar adds no spacer view.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Registered before the content is set, so the screen is already in the list during its
        // own init hooks.
        synchronized(activityStack) {
            activityStack.add(this)
        }

        val customView = getContentView()
        if (customView != null) {
            contentView = customView as ViewGroup
            setContentView(contentView)
        } else {
            contentView = View.inflate(this, getLayoutId(), null) as ViewGroup

            setContentView(contentView)
        }

        // getStateContentView() must return a view whenever hasStateView() is true; a null there
        // throws at the !! below.
        if (hasStateView()) {
            stateView = StateView.inject(getStateContentView()!!)
            stateView?.setOnInflateListener(object : StateView.OnInflateListener {
                override fun onInflate(state: Int, customView: View?) {
                    // Forwards each state inflation to the overridable onStateInflated.
                    this@BaseActivity.onStateInflated(state)
                }
            })
        }


        if (isSwipeBackEnabled()) {
            val layout = ParallaxHelper.getParallaxBackLayout(this, true)
            layout.setEdgeMode(1)
            layout.setEdgeFlag(getSwipeEdgeFlag())
            layout.setLayoutType(getSwipeOffset(), null)
            layout.setSlideCallback(object : ParallaxBackLayout.ParallaxSlideListener {
                //隐藏键盘
                override fun onStateChanged(state: Int) {

                    // Any change of swipe state hides the soft keyboard from the decor view.
                    val root = getWindow().getDecorView();
                    AppUtils.hideKeyboard(root)
                }

                override fun onSlideChange(percent: Float) {


                }
            })
        }



        // The hooks run after the content and wrappers exist, in this order, so initView can find
        // views and loadData can use whatever initPresenter set up.
        initView()

        initPresenter()

        initData()

        initListener()

        loadData()
    }


    open fun hasStateView(): Boolean {
        return false
    }
    /**
     * 用于 StateView 指定内容的 View，可选
     */
    open fun getStateContentView(): View? {
        return null
    }


    // 是否使用亮色状态栏
    open fun isLightStatusBar(): Boolean {
        return false
    }

    /**
     * Used only when getContentView() returns null.
     */
    abstract fun getLayoutId(): Int

    open fun initView(){}

    open fun initPresenter(){

    }

    open fun initData(){}

    open fun initListener(){}

    open fun loadData(){

    }

    /**
     * Receives the StateView state passed to onInflate.
     */
    protected open fun onStateInflated(state: Int){

    }
    override fun onDestroy() {
        // A tip still shown goes with its window.
        loadingDialog?.dismiss()

        super.onDestroy()

        synchronized(activityStack) {
            // Removal keeps topActivity and finishPreviousActivity from reaching destroyed
            // screens.
            activityStack.remove(this)

        }


    }


    override fun onPause() {
        super.onPause()

    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for this request code reach the listener, and only an instance that asked
        // has one (one recreated while the dialog was up did not).
        if (requestCode == permissionRequestCode && ::mPermissionListener.isInitialized) {
            // An empty result array, as when the request is interrupted, calls neither callback.
            if (grantResults.isNotEmpty()) {
                val deniedPermissionList = mutableListOf<String>()
                // Results pair with permissions by index; e.g. results [GRANTED, DENIED] for [A,
                // B] give onDenied([B]).
                for (i in 0 until grantResults.size) {
                    val grantResult = grantResults[i]
                    val permission = permissions[i]
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        deniedPermissionList.add(permission)
                    }

                }
                if (deniedPermissionList.isEmpty()) {
                    mPermissionListener.onGranted()
                } else {
                    mPermissionListener.onDenied(deniedPermissionList)
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()


    }


    /**
     * 判断packageName包是否已安装
     *
     * @return 已安装返回true
     */
    fun isPackageInstalled(packageName: String): Boolean {
        // An empty name gives false; otherwise every installed package is scanned, comparing names
        // case-insensitively.
        if (!TextUtils.isEmpty(packageName)) {
            val pckMan = packageManager
            val packageInfoList = pckMan.getInstalledPackages(0)
            for (info in packageInfoList) {
                if (packageName.equals(info.packageName, ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * 申请运行时权限
     * 本方法封装了checkSelfPermission()和requestPermissions()两方法解决兼容性问题，
     * 封装了申请权限结果回调接口PermissionListener，可直接在回调中方便地处理申请结果
     *
     * @param permissions        要申请权限的字符串数组，
     * @param permissionListener 申请结果回调接口
     */
    fun requestPermissions(permissions: Array<String>, permissionListener: PermissionListener) {

        // Stored before checking, so the later result callback reaches this listener.
        this.mPermissionListener = permissionListener
        val deniedPermissionList = mutableListOf<String>()
        // Only permissions not yet granted are requested; e.g. asking for A and B with A already
        // granted requests only B.
        for (permission in permissions) {
            val permissionStart = ContextCompat.checkSelfPermission(this, permission)
            if (permissionStart != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission)
            }
        }
        if (deniedPermissionList.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissionList.toTypedArray(), permissionRequestCode)


        } else {
            // When all are granted already, onGranted runs at once, with no system dialog and no
            // result callback.
            permissionListener.onGranted()
        }

    }


    fun showTip(tipId: Int) {

        // Shows the string resource with icon type 1 through showTipDialog.
        showTipDialog(1, getString(tipId))
    }
    protected fun showTipDialog(iconType: Int, tipWord: String) {

        // No dialog is shown on a finishing screen.
        if (isFinishing) {
            return
        }

        val builder = QMUITipDialog.Builder(this)
        builder.setTipWord(tipWord)
        builder.setIconType(iconType)
        // The reference now points to this dialog, so dismissLoading and updateTipText act only on
        // the newest one; the one it held goes first.
        loadingDialog?.dismiss()
        loadingDialog = builder.create()
        // QMUI 2's tip dialog builds its content (a LinearLayout of the icon and the text) with no id:
        // it gets the one updateTipText looks up.
        loadingDialog?.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.id = R.id.contentWrap
        // Cancelable, so the back key can close it.
        loadingDialog?.setCancelable(true)
        loadingDialog?.setOnKeyListener(keyListener)
        loadingDialog?.show()


    }

    /**
     * 更新loading文字
     */
    protected fun updateTipText(tip: String) {
        // Does nothing without a dialog; with one, every TextView directly inside the contentWrap
        // layout gets the new text, found through the id showTipDialog assigned.
        if (loadingDialog != null) {
            val contentWrap = loadingDialog!!.findViewById<View>(R.id.contentWrap) as LinearLayout
            // Last child index, so 0..childCount covers every child; zero children gives 0..-1, an
            // empty loop.
            val childCount = contentWrap.childCount - 1
            for (j in 0..childCount) {
                val tv = contentWrap.getChildAt(j)
                if (tv is TextView) {
                    tv.text = tip
                }
            }
        }
    }
}
