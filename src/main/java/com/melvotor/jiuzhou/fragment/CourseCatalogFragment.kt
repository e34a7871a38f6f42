/*
 * Shows one course's chapter list and opens the chapter the user taps. initView reads the course
 * id and an on-demand flag from the fragment arguments. loadData, the state view's retry button
 * and pull-to-refresh each ask the presenter for the on-demand or live catalog, and results come
 * back through showCatalog or showCatalogPage, which refill the list the adapter holds. A tap on
 * an on-demand item hands its position to CourseDetailActivity. A tap on a live item checks
 * permissions, logs in to the CC live or replay SDK and starts the player activity once login
 * succeeds. initView has to run before initData, because initData uses adapter.
 */
package com.melvotor.jiuzhou.fragment

import android.Manifest
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bokecc.sdk.mobile.live.DWLive
import com.bokecc.sdk.mobile.live.DWLiveLoginListener
import com.bokecc.sdk.mobile.live.Exception.DWLiveException
import com.bokecc.sdk.mobile.live.pojo.LoginInfo
import com.bokecc.sdk.mobile.live.pojo.PublishInfo
import com.bokecc.sdk.mobile.live.pojo.RoomInfo
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo
import com.bokecc.sdk.mobile.live.pojo.Viewer
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayLoginListener
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CatalogAdapter
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.presenter.CourseCatalogPresenter
import com.melvotor.jiuzhou.presenter.view.CatalogView
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.LivePlayActivity
import com.melvotor.jiuzhou.ui.activity.ReplayPlayActivity
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.fragment_course_catalog.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Description: 课程目录详情
 *
 */
class CourseCatalogFragment : BaseMVPFragment<CourseCatalogPresenter>(), CatalogView {

    /**
     * The same list instance is passed to CatalogAdapter, so it is refilled in place with clear
     * and addAll rather than reassigned; a new list would leave the adapter showing the old one.
     */
    private lateinit var catalogList: MutableList<CourseCatalog>
    private lateinit var adapter: CatalogAdapter

    private var courseId = ""

    /**
     * Chooses the data source on every load and the click behaviour; it is false unless the
     * arguments say otherwise.
     */
    private var isDemand = false
    private var currentPosition = 0

    override fun createPresenter(): CourseCatalogPresenter {
        val presenter = CourseCatalogPresenter()
        presenter.attachView(this, this)
        return presenter
    }

    /**
     * Hands mRecyclerView to the base class as the view that stateView works with.
     */
    override fun getStateViewTarget(): View = mRecyclerView


    override fun initView() {
        catalogList = mutableListOf()
        // Both reads use arguments!!, so the fragment must be created with an arguments bundle or
        // this throws. The flag is read under CourseDetailActivity.isDemandKey, not under this
        // class's IS_DEMAND.
        courseId = arguments!!.getString(COURSE_ID)
        isDemand = arguments!!.getBoolean(CourseDetailActivity.isDemandKey, false)
        adapter = CatalogAdapter(R.layout.item_course_catalog, catalogList)
        mRecyclerView.adapter = adapter
    }

    override fun initData() {
        // Retry and refresh repeat the branch in loadData but skip showLoading, so only the first
        // load shows the loading state.
        stateView.setOnRetryClickListener {
            if (isDemand) {
                presenter.getDemandCatalog(courseId)
            } else {
                presenter.getLiveCatalog(courseId)
            }
        }
        mRefreshLayout.setOnRefreshListener {
            if (isDemand) {
                presenter.getDemandCatalog(courseId)
            } else {
                presenter.getLiveCatalog(courseId)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            currentPosition = position
            val item = catalogList[position]
            if (isDemand) {
                (mActivity as CourseDetailActivity).playChapter(position)
            } else {
                // A live-course item counts as a replay only when both recordid and record_live_id
                // are non-empty; if either is empty, the live room is opened instead.
                if (!TextUtils.isEmpty(item.recordid) && !TextUtils.isEmpty(item.record_live_id)) {
                    openReplay(item)
                } else {
                    openLiveRoom(item)
                }
            }

        }
    }

    override fun setupRootView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    override fun useStateView(): Boolean = true

    override fun loadData() {
        stateView.showLoading()
        if (isDemand) {
            presenter.getDemandCatalog(courseId)
        } else {
            presenter.getLiveCatalog(courseId)
        }
    }

    override fun showCatalog(catalogList: List<CourseCatalog>) {
        // Stops the pull-to-refresh spinner whether the result is empty or not.
        if (mRefreshLayout.isRefreshing) mRefreshLayout.setRefreshing(false)
        // An empty result returns before clearing, so the previous entries stay in catalogList and
        // the adapter.
        if (catalogList.isEmpty()) {
            stateView.showEmpty()
            return
        }
        this.catalogList.clear()
        this.catalogList.addAll(catalogList)
        adapter.notifyDataSetChanged()
        // Tags each item as live; these are the same objects just added to catalogList.
        for (item in catalogList) {
            item.type = AppConstants.COURSE_TYPE_LIVE
        }
        stateView.showContent()
    }

    override fun showCatalogPage(catalogList: List<CourseCatalog>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.setRefreshing(false)
        if (catalogList.isEmpty()) {
            stateView.showEmpty()
            return
        }
        // Tags each item as on-demand before it is copied into the shared list.
        for (item in catalogList) {
            item.type = AppConstants.COURSE_TYPE_DEMAND
        }
        this.catalogList.clear()
        this.catalogList.addAll(catalogList)
        adapter.notifyDataSetChanged()
        stateView.showContent()
    }

    /**
     * Function: 打开回放
     *
     */
    fun openReplay(catalog: CourseCatalog) {

        // Runs only after checkAndRequestPermissions reports every permission in
        // CAMERA_AUDIO_PERMISSIONS granted. It registers the listener together with the login
        // parameters, shows the loading tip, then calls startLogin.
        val onGranted = {
            val replayLoginInfo = ReplayLoginInfo()

            replayLoginInfo.userId = catalog.ccLiveUserId
            replayLoginInfo.roomId = catalog.roomid
            replayLoginInfo.liveId = catalog.record_live_id
            replayLoginInfo.recordId = catalog.recordid
            replayLoginInfo.viewerName = UserSession.getUser().uname
            replayLoginInfo.viewerToken = catalog.studentClientToken
            DWLiveReplay.getInstance().setLoginParams(object : DWLiveReplayLoginListener() {
                override fun onLogin(templateInfo: TemplateInfo?) { //登录成功回调
                    // SDK callbacks are posted to the UI thread, because the tip dialog and
                    // activity launch must run there.
                    requireActivity().runOnUiThread(JudgeLoginSuccess())
                }

                override fun onException(e: DWLiveException?) { //登录异常回调
                    requireActivity().runOnUiThread(JudgeLoginFail())
                }

                private inner class JudgeLoginSuccess : Runnable {
                    override fun run() {
                        // Both outcomes dismiss the tip shown before startLogin, so the dialog
                        // never stays up after a reply.
                        dismissTipDialog()
                        // ReplayPlayActivity receives the record id, the course id and the chapter
                        // id as the extras recordId, courseId and sectionId.
                        requireActivity().startActivity<ReplayPlayActivity>("recordId" to replayLoginInfo.recordId, "courseId" to courseId, "sectionId" to catalog.id)
                    }

                }

                private inner class JudgeLoginFail : Runnable {
                    override fun run() {
                        dismissTipDialog()
                        requireActivity().toast("查看回放失败,请重试")
                    }
                }
            }, replayLoginInfo)
            showTip(R.string.text_loading)
            DWLiveReplay.getInstance().startLogin()
        }

        checkAndRequestPermissions(AppConstants.CAMERA_AUDIO_PERMISSIONS, object : PermissionListener {
            override fun onGranted() = onGranted.invoke()

            override fun onDenied(deniedPermissions: List<String>) {
                // Shows one toast per matching denied permission. Other permissions are ignored,
                // and if both storage permissions are denied the storage toast appears twice.
                for (i in deniedPermissions) {
                    when (i) {
                        Manifest.permission.CAMERA -> {
                            requireActivity().toast(R.string.replay_no_camera_permission)
                        }
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            requireActivity().toast(R.string.no_rw_permision)
                        }
                    }
                }
            }
        })
    }

    /**
     * Function: 打开直播间
     *
     */
    fun openLiveRoom(catalog: CourseCatalog) {

        // Same flow as the replay path, but without liveId or recordId: only the user, the room,
        // the viewer's name from UserSession and the token are set before DWLive's startLogin.
        val onGranted = {
            val loginInfo = LoginInfo()
            loginInfo.userId = catalog.ccLiveUserId
            loginInfo.roomId = catalog.roomid

            loginInfo.viewerName = UserSession.getUser().uname
            loginInfo.viewerToken = catalog.studentClientToken
            //设置登录参数，注册登录状态监听
            DWLive.getInstance().setDWLiveLoginParams(object : DWLiveLoginListener {
                override fun onLogin(templateInfo: TemplateInfo, viewer: Viewer, roomInfo: RoomInfo, publishInfo: PublishInfo) { //登录成功回调
                    requireActivity().runOnUiThread(JudgeLoginSuccess())
                }

                override fun onException(e: DWLiveException) {
                    requireActivity().runOnUiThread( JudgeLoginFail())
                }

                private inner class JudgeLoginSuccess : Runnable {
                    override fun run() {
                        dismissTipDialog()
                        // LivePlayActivity is keyed by roomId, with the course and chapter ids
                        // passed alongside.
                        requireActivity().startActivity<LivePlayActivity>("roomId" to loginInfo.roomId, "courseId" to courseId, "sectionId" to catalog.id)
                    }

                }

                private inner class JudgeLoginFail : Runnable {
                    override fun run() {
                        dismissTipDialog()
                        requireActivity().toast("进入直播间失败.请重试")
                    }
                }
            }, loginInfo)
            showTip(R.string.text_loading)
            DWLive.getInstance().startLogin()
        }

        checkAndRequestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
            override fun onGranted() = onGranted.invoke()

            override fun onDenied(deniedPermissions: List<String>) {
                // Any denial from REQUIRED_PERMISSIONS gives a single generic toast, whichever
                // permissions were refused.
                requireActivity().toast("请开启相关权限")
            }
        })
    }

    /**
     * Exposes the argument key names through getters so the code that builds the fragment can use
     * the same strings.
     */
    companion object {
        private val COURSE_ID = "courseId"
        private val IS_DEMAND = "isDemand"
        fun getCourseIdKey() = COURSE_ID
        fun getIsDemandKey() = IS_DEMAND
    }

    fun setCover(cover: String) {
    }

    /**
     * Passes the playing position on to the adapter's selection.
     */
    fun refreshItem(position: Int) {
        adapter.setSelectedPosition(position)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_catalog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
