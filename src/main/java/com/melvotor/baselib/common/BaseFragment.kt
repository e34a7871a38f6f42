/*
 * A base fragment that inflates its layout once and reuses it across view recreations, optionally
 * injects a StateView, runs subclass setup hooks in a fixed order, and wraps runtime permission
 * requests and QMUI tip dialogs. Because rootView is kept, onViewCreated runs setupRootView,
 * initView, initData and initListener again on each view creation against the same root. lazyLoad
 * from BaseLazyFragment is forwarded to loadData. mActivity is set in onAttach and is used by the
 * dialog and permission helpers, so those must not be called before the fragment is attached.
 */
package com.melvotor.baselib.common

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.nukc.stateview.StateView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.melvotor.baselib.callback.PermissionListener

abstract class BaseFragment : BaseLazyFragment() {
    lateinit var stateView: StateView

    protected lateinit var mActivity: Activity
    private val keyListener: DialogInterface.OnKeyListener
    private var rootView: View? = null
    private var tipDialog: QMUITipDialog? = null

    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     */
    private val requestCode = 0x123
    /**
     * Each call to checkAndRequestPermissions replaces this, so only the latest caller is
     * notified.
     */
    lateinit var mPermissionListener: PermissionListener

    init {
        // The listener returns false for every key, so the back key still reaches the dialog and
        // cancels it.
        keyListener = object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    event.action
                }
                return false
            }
        }
    }
    protected fun dismissTipDialog() {
        // Dismissing while the activity is finishing is skipped.
        if (mActivity.isFinishing) return
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
    }

    override fun lazyLoad() {
        loadData()
    }

    abstract fun getLayoutId(): Int

    open fun getStateViewContainer(): ViewGroup? {
        return null
    }

    open fun getStateViewTarget(): View? {
        return null
    }

    open fun initData() {}

    open fun initListener() {}

    open fun initView() {}

    protected abstract fun loadData()
    protected open fun onStateInflated(stateId: Int) {}

    open fun setupRootView(rootView: View) {}

    // A fragment that names a state-view target uses a state view.
    open fun useStateView(): Boolean {
        return getStateViewTarget() != null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView survives onDestroyView, so later view creations skip inflation and reuse it.
        if (rootView == null) {
            val stateViewContainer = getStateViewContainer()
            if (stateViewContainer != null) {
                // With attachToRoot true, inflate returns the container itself, so rootView
                // becomes the state view container and not the inflated layout.
                rootView = inflater.inflate(getLayoutId(), stateViewContainer, true)
            } else {
                rootView = inflater.inflate(getLayoutId(), container, false)
            }
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            val parent = rootView!!.parent
            // A cached view still holds its old parent, and adding it to a new one would throw, so
            // it is detached first.
            if (parent != null) {
                val viewGroup = parent as ViewGroup
                viewGroup.removeView(rootView)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // BaseLazyFragment.onDestroyView, called through super above, also calls releaseView, so
        // an override runs twice here.
        releaseView()
        // A tip still shown goes with the view.
        tipDialog?.dismiss()

    }

    /**
     * 申请权限
     * @param permissions 权限数组
     * @param permissionListener [PermissionListener]
     */
    fun checkAndRequestPermissions(permissions: Array<String>, permissionListener: PermissionListener) {
        this.mPermissionListener = permissionListener
        //只申请没有授权的权限
        val requestList = ArrayList<String>()
        // Only missing permissions are requested. For example, asking for camera and storage while
        // camera is granted requests storage alone.
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) requestList.add(permission)
        }
        if (requestList.isNotEmpty()) {
            val array = requestList.toTypedArray()
            // The request goes through the fragment, so the result arrives at this fragment's
            // onRequestPermissionsResult.
            requestPermissions(array, requestCode)
        } else permissionListener.onGranted()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only an instance that asked has a listener (one recreated while the dialog was up did not).
        if (requestCode == this.requestCode && ::mPermissionListener.isInitialized) {
            // An empty result array, as from an interrupted request, calls neither onGranted nor
            // onDenied.
            if (grantResults.isNotEmpty()) {
                val deniedPermissions = ArrayList<String>()
                // grantResults and permissions are parallel arrays, so index i pairs a result with
                // its permission name.
                for (i in grantResults.indices) {
                    val code: Int = grantResults[i]
                    val permission: String = permissions[i]
                    if (code != PackageManager.PERMISSION_GRANTED) deniedPermissions.add(permission)
                }
                if (deniedPermissions.isEmpty()) mPermissionListener.onGranted()
                else mPermissionListener.onDenied(deniedPermissions)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (useStateView()) {
            // If useStateView is overridden to true while getStateViewTarget returns null, the !!
            // throws here.
            stateView =
                getStateViewTarget()?.let { StateView.inject(it) }!!
            stateView.setOnInflateListener { stateId, _ ->
                onStateInflated(stateId)
            }
        }
        // rootView is non-null here because onCreateView always assigns or keeps it.
        setupRootView(rootView!!)
        initView()
        initData()
        initListener()
        // super runs after the hooks, and BaseLazyFragment then passes along its cached first
        // view.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * @description 显示提示信息 dialog
     */
    fun showTip(tipId: Int) {
        // Shows the string resource with the fixed icon type 1.
        showTipDialog(1, getString(tipId))
    }

    /**
     * @description 显示提示信息 dialog
     */
    protected fun showTipDialog(iconType: Int, tipWord: String) {
        // No dialog is built once the activity is finishing.
        if (mActivity.isFinishing) return
        val builder: QMUITipDialog.Builder = QMUITipDialog.Builder(mActivity)
        builder.setTipWord(tipWord)
        builder.setIconType(iconType)
        // This overwrites the reference, so an earlier dialog that is still showing goes first.
        tipDialog?.dismiss()
        tipDialog = builder.create()
        tipDialog?.setCancelable(true)
        tipDialog?.setOnKeyListener(keyListener)
        tipDialog?.show()
    }

}
