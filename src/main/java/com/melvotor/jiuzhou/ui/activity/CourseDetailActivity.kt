/*
 * Shows one course's detail page, where a demand course plays its chapters in the embedded player
 * and a live course opens its live room or replay. initData reads the intent, builds four tab
 * pages and starts the report timer. The presenter later calls showCourseDetail, and for a demand
 * course showCatalogUpdate, which arms the player and the face-check countdown. Pause, resume and
 * destroy save and reload that countdown under a key made of the user uid and the video address.
 * The action button picks its behaviour by comparing its current text with string resources set in
 * showCourseDetail and onCourseFinished.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.registerInBus
import com.eightbitlab.rxbus.Bus
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import cn.jzvd.Jzvd
import com.github.nukc.stateview.StateView
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.CourseCatalog
import com.melvotor.jiuzhou.model.entity.CourseDetail
import com.melvotor.jiuzhou.model.entity.CourseOrder
import com.melvotor.jiuzhou.model.event.PayCourseSuccessEvent
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.popup.VerifyFacePopup
import com.melvotor.jiuzhou.presenter.VideoPresenter
import com.melvotor.jiuzhou.presenter.view.CourseDetailView
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.fragment.CourseCatalogFragment
import com.melvotor.jiuzhou.fragment.CourseCommentFragment
import com.melvotor.jiuzhou.fragment.CourseFilesFragment
import com.melvotor.jiuzhou.fragment.RichTextFragment
import com.melvotor.jiuzhou.ui.widget.PlaybackListener
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

/**
 * 课程详情
 */
class CourseDetailActivity : BaseMVPActivityWithTop<VideoPresenter>(), CourseDetailView {

    private lateinit var catalogFragment: CourseCatalogFragment
    private lateinit var briefIntroFragment: RichTextFragment
    private lateinit var commentFragment: CourseCommentFragment

    /**
     * Page order here must match the tab order built in initPresenter, because a selected tab's
     * position is used directly as the pager index.
     */
    private lateinit var fragments: MutableList<BaseFragment>

    /**
     * Created in initData; initListener attaches its listener, so initData must run first.
     */
    private lateinit var verifyFacePopup: VerifyFacePopup

    private var courseId: String = ""
    private lateinit var courseDetail: CourseDetail
    private var currentCatalog: CourseCatalog? = null
    /**
     * Starts empty, so the isEmpty checks in onPause, onResume and onDestroy skip their work until
     * showCatalogUpdate stores a non-empty list.
     */
    private lateinit var demandCatalogList: List<CourseCatalog>     // 点播列表
    /**
     * Index into demandCatalogList of the chapter loaded in the player; it changes only when
     * playChapter accepts a new index.
     */
    private var currentIndex: Int = 0

    private var isDemand: Boolean = false  // 是否点播
    private var coverUrl: String = ""       // 课程封面
    private var videoAddress = ""           // 视频地址
    /**
     * Seconds left before the face check pops up; -1 means nothing is stored yet for this user and
     * video.
     */
    private var seekPosition = 0            // 距离人脸验证的剩余秒数

    private lateinit var studyTimer: Timer
    private lateinit var verifyFaceTimer: Timer

    /**
     * Cleared only in showCourseDetail for an open demand course that is not bought; playChapter
     * and the mask click refuse playback while it is false.
     */
    private var purchased = true    // 课程已购买


    /**
     * 获取状态视图
     */
    override fun getStateContentView(): View = mLlContent


    /**
     * 创建presenter
     */
    override fun createPresenter(): VideoPresenter {
        val videoPresenter = VideoPresenter()
        // The view is attached before the presenter is returned, so presenter callbacks can reach
        // this activity.
        videoPresenter.attachView(this, this)
        return videoPresenter
    }


    /**
     * 初始化数据
     */
    override fun initData() {
        verifyFacePopup = VerifyFacePopup(this)

        // 视频点播列表
        demandCatalogList = mutableListOf()

        // The course id must be in the intent, because the property is non-null; later toInt()
        // calls also need it to be numeric.
        courseId = intent.getStringExtra(COURSE_ID_KEY)
        isDemand = intent.getBooleanExtra(IS_DEMAND_KEY, false)

        // 初始化fragment
        val bundle = Bundle()

        catalogFragment = CourseCatalogFragment()
        bundle.putString(CourseCatalogFragment.getCourseIdKey(), courseId)
        bundle.putBoolean(CourseCatalogFragment.getIsDemandKey(), isDemand)
        catalogFragment.arguments = bundle

        briefIntroFragment = RichTextFragment()

        val filesFragment = CourseFilesFragment()
        bundle.putString(CourseFilesFragment.getCourseIdKey(), courseId)
        filesFragment.arguments = bundle

        commentFragment = CourseCommentFragment()
        bundle.putString(CourseCommentFragment.courseIdKey, courseId)
        commentFragment.arguments = bundle

        fragments = mutableListOf<BaseFragment>()
        fragments.add(catalogFragment)
        fragments.add(briefIntroFragment)
        fragments.add(filesFragment)
        fragments.add(commentFragment)

        mVpContent.adapter = TabPagerAdapter(fragments, supportFragmentManager)
        // A limit equal to the page count keeps all four pages alive, so showCourseDetail can call
        // into every page whichever tab is showing.
        mVpContent.offscreenPageLimit = fragments.size

        // 播放中每5秒上报一次学习记录
        studyTimer = Timer()
        // The task runs on the Timer's thread and posts to the UI thread to read the player. After
        // a 1 s delay it fires every 5 s and reports the current position in seconds with 5 as the
        // last argument; at 12.7 s played it sends 12.
        studyTimer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (mPlayer.isPlaying()) {
                        presenter.uploadStudyRecord(
                            courseId.toInt(),
                            demandCatalogList[currentIndex].zy_video_section_id.toInt(),
                            (mPlayer.getCurrentPositionWhenPlaying() / 1000).toInt(),
                            5
                        )
                    }
                }
            }
        }, 1000, 5000)

        // Created idle; showCatalogUpdate schedules the countdown task on it.
        verifyFaceTimer = Timer()

        // The page stays in its loading state until showCourseDetail, or for demand courses
        // showCatalogUpdate, calls showContent.
        stateView?.showLoading()
        presenter.loadCourseDetail(courseId)
    }


    /**
     * 初始化标签页
     */
    override fun initPresenter() {
        // Tabs are added in the same order as the fragments list. The selection listener picks the
        // page from tab.position, so both orders must stay aligned.
        mTabLayout.run {
            var tab = newTab()
            tab.setText(R.string.course_in_class)
            addTab(tab)

            tab = newTab()
            tab.setText(R.string.course_introduce)
            addTab(tab)

            tab = newTab()
            tab.setText(R.string.course_classified)
            addTab(tab)

            tab = newTab()
            tab.setText(R.string.course_comment)
            addTab(tab)

            tabRippleColor = ColorStateList.valueOf(AppUtils.getColor(R.color.colorPrimary))
        }
    }


    /**
     * 初始化事件监听
     */
    override fun initListener() {

        // A retry reloads only the course detail; the catalog load follows from showCourseDetail
        // again.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadCourseDetail(courseId)
            }
        })

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mVpContent.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })

        // 操作按钮：进入学习 / 报名 / 购买
        mBtnOperate.setOnClick {
            // The button text is the only state consulted. A live course not yet bought shows
            // sign_course; its click signs up; onCourseFinished then sets enter_study; the next
            // click loads the live catalog once and plays it, and later clicks play currentCatalog
            // directly.
            val btnText = mBtnOperate.text.toString()
            if (btnText == getString(R.string.enter_study)) {
                if (currentCatalog == null) {
                    showTip(R.string.networking)
                    presenter.loadLiveCatalog(courseId)
                } else {
                    playCurrentCatalog()
                }
            } else if (btnText == getString(R.string.sign_course)) {
                showTip(R.string.networking)
                presenter.signUpCourse(courseId)
            } else if (btnText == getString(R.string.buy_course)) {
                // The buy text is set only in showCourseDetail, so courseDetail is already
                // initialized when this branch runs.
                val courseOrder = CourseOrder(courseId, coverUrl, courseDetail.video_title,
                    courseDetail.video_count, courseDetail.follower_count, courseDetail.teacher_name, courseDetail.t_price)
                startActivity<PayCourseActivity>(Pair(PayCourseActivity.getOrderKey(), courseOrder))
            }
        }

        // 人脸验证点击回调
        verifyFacePopup.setListener(object : VerifyFacePopup.VerifyFaceListener {
            override fun onVerify() {
                requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
                    override fun onGranted() {
                        PictureHelper.openCameraImage(this@CourseDetailActivity)
                    }

                    override fun onDenied(denied: List<String>) {
                        // One toast per denied permission; if both storage permissions are denied,
                        // the same storage message shows twice.
                        denied.forEach {
                            when (it) {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                    Toast.makeText(this@CourseDetailActivity, R.string.no_write_permissions, Toast.LENGTH_SHORT).show()
                                }
                                Manifest.permission.CAMERA -> {
                                    Toast.makeText(this@CourseDetailActivity, R.string.no_camera_permissions, Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                })
            }

            override fun onExit() {
                finish()
            }
        })

        mVMask.setOnClick {
            // The mask is made visible only for unbought open demand courses, the same case that
            // clears purchased.
            if (!purchased) {
                Toast.makeText(this, "需要购买过才能观看", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * 订阅购买成功事件
     */
    override fun loadData() {
        // Purchases finished elsewhere reach this page through the bus. The handler reads
        // courseDetail, so it relies on showCourseDetail having run, and the isBuy == 0 check
        // makes repeated events do nothing after the first.
        val subscription = Bus.bus.ofType(PayCourseSuccessEvent::class.java).subscribe(object : rx.functions.Action1<PayCourseSuccessEvent> {
            override fun call(event: PayCourseSuccessEvent) {
                if (courseDetail.isBuy == 0) {
                    courseDetail.isBuy = 1
                    purchased = true
                    mVMask.setVisible(false)
                }
            }
        })
        subscription.registerInBus(this)
    }


    fun playCurrentCatalog() {
        // A catalog with both recordid and record_live_id set (a recording) opens as a replay, as
        // the catalog's own click does. Anything else opens as a live room. currentCatalog must be
        // non-null here.
        if (!TextUtils.isEmpty(currentCatalog!!.recordid) && !TextUtils.isEmpty(currentCatalog!!.record_live_id)) {
            catalogFragment.openReplay(currentCatalog!!)
        } else {
            catalogFragment.openLiveRoom(currentCatalog!!)
        }
    }


    /**
     * Plays chapter index of the demand list after the purchase and order checks pass. With index
     * 2 and chapter 1 not fully played it stops at the toast; otherwise the chapter becomes
     * current and starts.
     */
    fun playChapter(index: Int) {
        if (!purchased) {
            Toast.makeText(this, "需要购买过才能观看", Toast.LENGTH_SHORT).show()
            return
        }
        // Chapter k opens only after chapter k-1 has is_play_all == 1. Chapter 0 is always
        // allowed once the course is purchased. An index outside the list throws.
        if (index > 0 && demandCatalogList[index - 1].is_play_all != 1) {
            Toast.makeText(this, "请先看完上一个视频", Toast.LENGTH_SHORT).show()
            return
        }

        currentIndex = index
        catalogFragment.refreshItem(currentIndex)

        val catalog = demandCatalogList[currentIndex]

        videoAddress = catalog.video_address
        // Reloads the face-check countdown stored for this user and this chapter's video, -1 when
        // absent.
        seekPosition = ConfigPrefs.getInt("${UserSession.getUser().uid}$videoAddress", -1)
        mPlayer.titleTextView.setVisible(false)
        mPlayer.setUp(catalog.video_address, catalog.v_title)
        mPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
        // Seeking by drag is allowed only on a chapter already played to the end.
        mPlayer.setProgressDragable(catalog.is_play_all == 1)
        // play_time is kept in seconds and the player wants milliseconds: a stored 75 starts
        // playback at 75000.
        mPlayer.seekToInAdvance = (catalog.play_time * 1000).toLong()
        core.logging.util.Logger.d("seekToInAdvance : ", mPlayer.seekToInAdvance)
        mPlayer.startVideo()

        // An unbought course that is not open is signed up on first play; onCourseFinished then
        // marks it bought, without a toast for demand pages.
        if (courseDetail.isBuy == 0) {
            if (courseDetail.is_open == 0) {
                presenter.signUpCourse(courseId)
            }
        }
    }


    /**
     * 显示课程详情
     */
    override fun showCourseDetail(courseDetail: CourseDetail) {
        this.courseDetail = courseDetail

        coverUrl = courseDetail.cover
        ImageLoader.loadRounded(this, 3, courseDetail.cover, mIvCover)
        mTvCourseTitle.text = courseDetail.video_title
        mTvFollow.text = "${courseDetail.follower_count}人在学"
        if (TextUtils.isEmpty(courseDetail.teacher_name)) {
            mTvTeacherName.text = "未知老师"
        } else {
            mTvTeacherName.text = "${courseDetail.teacher_name}老师"
        }

        tvCourseHour.text = "${courseDetail.video_count}课时"

        // Demand courses with is_open == 1 show the buy button and, unless isBuy is 1, the mask;
        // demand courses with any other is_open hide the button. Live courses hide the player and
        // show the cover, with sign_course when isBuy is 0 and enter_study otherwise.
        if (courseDetail.type == AppConstants.COURSE_TYPE_DEMAND) {
            mTvLive.setVisible(false)

            if (courseDetail.is_open == 1) {
                mBtnOperate.setText(R.string.buy_course)

                if (courseDetail.isBuy != 1) {
                    purchased = false
                    mVMask.setVisible(true)
                }
            } else {
                mBtnOperate.setVisible(false)
            }
        } else if (courseDetail.type == AppConstants.COURSE_TYPE_LIVE) {
            mIvPlay.setVisible(false)
            mTvLive.setVisible(false)
            mIvCover.setVisible(true)
            mPlayer.setVisible(false)

            mBtnOperate.setVisible(true)
            mBtnOperate.text = getString(if (courseDetail.isBuy == 0) R.string.sign_course else R.string.enter_study)
        }

        briefIntroFragment.setIntroduce(courseDetail.video_binfo)
        commentFragment.updateScore(courseDetail.video_comment_count, courseDetail.video_score_rate)
        catalogFragment.setCover(courseDetail.cover)

        // 加载课程目录
        if (courseDetail.type == AppConstants.COURSE_TYPE_DEMAND) {
            presenter.loadDemandCatalog(courseId)
        } else {
            stateView?.showContent()
        }
    }


    /**
     * Stores the reported progress as the current chapter's play_time, so a later onStart report
     * and a later setup of this chapter use that value.
     */
    override fun showProgress(progress: Int) {
        Bus.send(StduyTimeEvent())
        demandCatalogList[currentIndex].play_time = progress
    }


    override fun showCatalogUpdate(catalogList: List<CourseCatalog>) {
        // With no chapters, only the cover is shown and the start button just shows a toast.
        if (catalogList.isEmpty()) {    // 课程目录为空
            stateView?.showContent()
            ImageLoader.load(this, coverUrl, mPlayer.thumbImageView)
            mPlayer.startButton.setOnClick {
                Toast.makeText(this, "该课程还未有章节", Toast.LENGTH_SHORT).show()
            }
            return
        }

        demandCatalogList = catalogList

        // The first chapter is prepared but not started; currentIndex keeps its value, which is 0
        // unless playChapter ran before.
        val catalog = catalogList[0]

        videoAddress = catalog.video_address
        seekPosition = ConfigPrefs.getInt("${UserSession.getUser().uid}$videoAddress", -1)
        mPlayer.setUp(catalog.video_address, catalog.v_title)
        mPlayer.titleTextView.setVisible(false)
        mPlayer.thumbImageView.scaleType = ImageView.ScaleType.FIT_XY
        mPlayer.setProgressDragable(catalog.is_play_all == 1)
        mPlayer.seekToInAdvance = (catalog.play_time * 1000).toLong()
        core.logging.util.Logger.d("seekToInAdvance : ", mPlayer.seekToInAdvance)
        ImageLoader.load(this, coverUrl, mPlayer.thumbImageView)

        mPlayer.setVideoStateListener(object : PlaybackListener {
            override fun onRelease() {
            }

            override fun onResume() {
            }

            override fun onError() {
            }

            override fun onPause() {
            }

            override fun onReset() {
            }

            override fun onStop() {

            }

            // Each start reports the chapter's stored play_time with 0 as the last argument.
            override fun onStart() {
                mPlayer.titleTextView.setVisible(true)
                catalogFragment.refreshItem(currentIndex)
                presenter.uploadStudyRecord(
                    courseId.toInt(),
                    demandCatalogList[currentIndex].zy_video_section_id.toInt(),
                    demandCatalogList[currentIndex].play_time,
                    0
                )
            }

            override fun onProgress(progress: Int) {
            }

            // Marking the chapter fully played unlocks the next chapter in playChapter and enables
            // dragging when it is set up again. The report sends the duration in seconds.
            override fun onComplete() {
                demandCatalogList[currentIndex].is_play_all = 1
                presenter.uploadStudyRecord(
                    courseId.toInt(),
                    demandCatalogList[currentIndex].zy_video_section_id.toInt(),
                    (mPlayer.getDuration() / 1000).toInt(),
                    0
                )
            }
        })

        // 开启一个定时任务 ：是否需要认证人脸
        seekPosition = ConfigPrefs.getInt("${UserSession.getUser().uid}$videoAddress", -1)
        // Face-check countdown, ticking once a second but only while mPlayer.isPlaying() is true. -1
        // means no stored value: that tick loads getTimeoutSeconds() and does not count. After
        // that each tick subtracts one. At 0 it clicks the start button and shows the popup. It
        // stays at 0 until onFaceVerified resets it. If the timeout were 300, the popup appears
        // on the 301st counted tick from -1.
        verifyFaceTimer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (mPlayer.isPlaying()) {
                        if (seekPosition != -1) {
                            if (seekPosition > 0) {
                                seekPosition--
                            }
                            if (seekPosition == 0) {
                                // The start button is clicked only while still playing, and the
                                // popup is shown only if not already up, so ticks that land on 0
                                // again do not stack popups.
                                if (mPlayer.isPlaying()) {
                                    mPlayer.startButton.performClick()
                                }
                                if (!verifyFacePopup.isShowing()) {
                                    verifyFacePopup.showPopupWindow()
                                }
                            }
                        } else {
                            // The first playing tick with no stored value loads the full timeout
                            // without counting it down.
                            seekPosition = AppConstants.TIMEOUT_SECONDS
                        }
                    }
                }
            }

        }, 1000, 1000)

        stateView?.showContent()
    }


    /**
     * 显示课程错误
     */
    override fun showCourseError(msg: String) {
        // Demand pages stay silent here, so failures of playChapter's automatic sign-up show no
        // toast.
        if (!isDemand) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 显示警告
     */
    override fun showWarning(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * 人脸验证完毕，隐藏对话框
     */
    override fun onFaceVerified() {
        Toast.makeText(this, "验证成功", Toast.LENGTH_SHORT).show()
        verifyFacePopup.dismiss()

        // The countdown restarts at the full timeout and the start button is clicked to resume.
        seekPosition = AppConstants.TIMEOUT_SECONDS
        mPlayer.startButton.performClick()
    }


    /**
     * 课程已报名
     */
    override fun onCourseFinished() {
        // Marks the course bought locally after sign-up, so playChapter will not sign up again.
        courseDetail.isBuy = 1
        mBtnOperate.text = getString(R.string.enter_study)
        if (!isDemand) {
            Toast.makeText(this, R.string.were_enroll, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * 显示课程目录
     */
    override fun showCourseCatalog(catalogList: List<CourseCatalog>) {
        if (catalogList.isEmpty()) {
            Toast.makeText(this, "课程目录为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The first catalog entry becomes current, so later enter_study clicks skip the catalog
        // request.
        currentCatalog = catalogList[0]
        playCurrentCatalog()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // Only the first selected item is used; its compressed path is uploaded for face
            // verification under this course id.
            val selectList = PictureSelector.obtainMultipleResult(data)
            val localMedia = selectList[0]
            val compressPath = localMedia.compressPath
            core.logging.util.Logger.d("path : " + compressPath)
            showTip(R.string.networking)
            presenter.uploadVideo(courseId, compressPath)
        }
    }


    override fun onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the page stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The last position is read from mPlayer before Jzvd.releaseAllVideos() runs.
        if (!demandCatalogList.isEmpty()) {
            // The final position is reported before the players are released, with 0 as the last
            // argument, like other non-timer reports.
            presenter.uploadStudyRecord(
                courseId.toInt(),
                demandCatalogList[currentIndex].zy_video_section_id.toInt(),
                (mPlayer.getCurrentPositionWhenPlaying() / 1000).toInt(),
                0
            )
        }

        Jzvd.releaseAllVideos()

        // Cancelling both timers stops their tasks from touching the player after the page is
        // gone.
        if (verifyFaceTimer != null) {
            verifyFaceTimer.cancel()
        }

        if (!demandCatalogList.isEmpty()) {
            // Saving the countdown under the uid and video key lets the next visit continue from
            // the same remaining seconds.
            ConfigPrefs.putInt("${UserSession.getUser().uid}$videoAddress", seekPosition)
        }
        if (studyTimer != null) {
            studyTimer.cancel()
        }

    }


    override fun onPause() {
        super.onPause()
        // Leaving the page clicks the start button while mPlayer.isPlaying() is true, and the countdown
        // is saved for the next visit.
        if (mPlayer.isPlaying()) {
            mPlayer.startButton.performClick()
        }
        if (!demandCatalogList.isEmpty()) {
            ConfigPrefs.putInt("${UserSession.getUser().uid}$videoAddress", seekPosition)
        }
    }

    override fun onResume() {
        super.onResume()
        if (verifyFaceTimer != null) {
            if (!demandCatalogList.isEmpty()) {
                // A missing value is replaced with the full timeout right away, so the first
                // playing tick after resuming already counts down.
                seekPosition = ConfigPrefs.getInt("${UserSession.getUser().uid}$videoAddress", -1)
                if (seekPosition == -1) {
                    seekPosition = AppConstants.TIMEOUT_SECONDS
                }
            }
        }
    }

    override fun getTitleResId(): Int {
        return R.string.course_detail
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_detail
    }

    override fun getTopBarLayoutId(): Int {
        return R.layout.view_standard_topbar
    }

    override fun isLightStatusBar() = true

    override fun getStatusBarColor(): Int {
        return com.luck.picture.lib.R.color.white
    }

    /**
     * 是否显示状态页面
     */
    override fun hasStateView(): Boolean {
        return true
    }


    companion object {
        /**
         * 课程id
         */
        private const val COURSE_ID_KEY: String = "courseId"

        /**
         * 是否点播
         */
        private const val IS_DEMAND_KEY: String = "isDemand"

        /**
         * Read-only access to the private keys: callers put the course id as a String extra and
         * the demand flag as a Boolean extra.
         */
        val courseIdKey: String
            get() = COURSE_ID_KEY

        val isDemandKey: String
            get() = IS_DEMAND_KEY
    }
}
