/*
 * Plays one course section's video in forced fullscreen, reports study progress and pauses
 * playback for a face check after a set amount of playing time. initData reads the intent extras,
 * starts the player and schedules two Timers whose tasks hop to the UI thread: one counts down
 * remainingSeconds, the other uploads the playback position every five seconds. When the countdown
 * reaches zero, verifyFacePopup offers a camera capture, and the photo path comes back through
 * onActivityResult to the presenter. The countdown is saved in ConfigPrefs under the video URL on
 * pause and destroy, and reloaded on resume.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.Bus
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import cn.jzvd.Jzvd
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivity
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.popup.VerifyFacePopup
import com.melvotor.jiuzhou.presenter.StudyRecordPresenter2
import com.melvotor.jiuzhou.presenter.view.StudyRecordView
import com.melvotor.jiuzhou.ui.widget.PlaybackListener
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.PictureHelper
import kotlinx.android.synthetic.main.activity_play_video.*
import java.util.Timer
import java.util.TimerTask

class PlayVideoActivity : BaseMVPActivity<StudyRecordPresenter2>(), StudyRecordView {

    /**
     * Created in initPresenter; the countdown task and initListener both read it, so both rely on
     * it already being assigned.
     */
    private lateinit var verifyFacePopup: VerifyFacePopup

    /**
     * Playing seconds left before face verification; -1 means no stored value and is swapped for
     * AppConstants.TIMEOUT_SECONDS on the next playing tick or in onResume.
     */
    private var remainingSeconds = 0
    /**
     * Also serves as the ConfigPrefs key, so each video URL keeps its own countdown.
     */
    private var videoUrl: String = ""

    /**
     * Both ids are parsed with toInt on every upload, so the extras must be decimal integers or
     * NumberFormatException is thrown.
     */
    private var courseId: String = ""
    private var sectionId: String = ""

    private lateinit var verifyFaceTimer: Timer

    private lateinit var studyTimer: Timer


    /**
     * Attaching the activity as both context and StudyRecordView lets the presenter call back
     * onStudyRecordUploaded.
     */
    override fun createPresenter(): StudyRecordPresenter2 {
        return StudyRecordPresenter2().apply {
            attachView(this@PlayVideoActivity, this@PlayVideoActivity)
        }
    }

    override fun initData() {
        val videoTitle = intent.getStringExtra(EXTRA_VIDEO_TITLE)
        videoUrl = intent.getStringExtra(EXTRA_VIDEO_URL)
        val videoCover = intent.getStringExtra(EXTRA_VIDEO_COVER)
        courseId = intent.getStringExtra(EXTRA_COURSE_ID)
        sectionId = intent.getStringExtra(EXTRA_SECTION_ID)

        mPlayer.setUp(videoUrl,
                videoTitle)
        ImageLoader.load(this, videoCover, mPlayer.thumbImageView)

        mPlayer.startVideo()
        // The fullscreen button is clicked to enter fullscreen and then hidden, so the viewer
        // cannot leave fullscreen; the back button ends the activity instead.
        mPlayer.fullscreenButton.performClick()
        mPlayer.fullscreenButton.setVisible(false)

        mPlayer.backButton.setOnClick {
            finish()
        }

        remainingSeconds = ConfigPrefs.getInt(videoUrl, -1)

        // Counts down while playing; at zero the video is paused and face verification is shown
        verifyFaceTimer = Timer()
        // Ticks once a second after a one-second delay on the Timer thread; runOnUiThread moves
        // the player and popup access to the main thread. Paused seconds are not counted. Example:
        // a stored 3 becomes 2, 1, 0 over three playing seconds, and the third tick pauses and
        // shows the popup.
        verifyFaceTimer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (mPlayer.isPlaying()) {
                        if (remainingSeconds != -1) {
                            if (remainingSeconds > 0) {
                                remainingSeconds--
                            }
                            if (remainingSeconds == 0) {
                                if (mPlayer.isPlaying()) {
                                    // startButton toggles playback, so the isPlaying guard keeps
                                    // this click from resuming a paused video.
                                    mPlayer.startButton.performClick()
                                }
                                if (!verifyFacePopup.isShowing()) {
                                    verifyFacePopup.showPopupWindow()
                                }
                            }
                        } else {
                            remainingSeconds = AppConstants.TIMEOUT_SECONDS
                        }
                    }
                }
            }
        }, 1 * 1000L, 1 * 1000L)

        studyTimer = Timer()
        // Reports progress every five seconds of wall time, but only while playing, so a paused
        // video sends nothing.
        studyTimer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    if (mPlayer.isPlaying()) {
                        // Position is in milliseconds and is floored to whole seconds, e.g. 65432
                        // ms is sent as 65.
                        presenter.uploadStudyRecord(courseId.toInt(), sectionId.toInt(), (mPlayer.currentPositionWhenPlaying / 1000).toInt())
                    }
                }
            }
        }, 1 * 1000L, 5 * 1000L)
    }

    override fun initListener() {
        verifyFacePopup.setListener(object : VerifyFacePopup.VerifyFaceListener {
            override fun onExit() {
                finish()
            }

            // Camera and storage permissions are requested before opening the camera; the captured
            // image returns through onActivityResult.
            override fun onVerify() {
                requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
                    override fun onGranted() {
                        PictureHelper.openCameraImage(this@PlayVideoActivity)
                    }

                    override fun onDenied(deniedPermissions: List<String>) {
                        // Each denied permission shows its own toast, so denying both storage
                        // permissions shows the storage message twice.
                        deniedPermissions.forEach {
                            when (it) {
                                Manifest.permission.CAMERA -> Toast.makeText(this@PlayVideoActivity, R.string.permission_denied_camera, Toast.LENGTH_SHORT).show()
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                                    Toast.makeText(this@PlayVideoActivity, R.string.permission_denied_storage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
            }
        })

        mPlayer.setVideoStateListener(object : PlaybackListener {
            override fun onRelease() {}

            override fun onReset() {}
            override fun onStop() {}
            override fun onStart() {}
            override fun onPause() {}
            override fun onResume() {}
            override fun onError() {}

            override fun onProgress(progress: Int) {}

            // On completion the full duration is sent, so the record reaches the end even if the
            // last periodic upload came up to five seconds earlier.
            override fun onComplete() {
                presenter.uploadStudyRecord(courseId.toInt(), sectionId.toInt(),
                        (mPlayer.duration / 1000).toInt())
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first selected item's compressed path is used and sent to the presenter
                // for face validation.
                val path = selectList[0].compressPath
                core.logging.util.Logger.d("path : $path")
                showTip(R.string.validating_face)
                presenter.validatePath(path)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // A final upload stores the position where the viewer left off before the player is
        // released.
        presenter.uploadStudyRecord(courseId.toInt(), sectionId.toInt(),
                (mPlayer.currentPositionWhenPlaying / 1000).toInt())
        Jzvd.releaseAllVideos()

        verifyFaceTimer.cancel()
        // Saving the countdown after cancelling the timer stores its final value for the next
        // session of the same URL.
        ConfigPrefs.putInt(videoUrl, remainingSeconds)

        studyTimer.cancel()
    }

    override fun onPause() {
        super.onPause()
        if (mPlayer.isPlaying()) {
            // Leaving the screen pauses playback, so neither timer counts or uploads while the
            // activity is in the background.
            mPlayer.startButton.performClick()
        }
        ConfigPrefs.putInt(videoUrl, remainingSeconds)
    }

    override fun onResume() {
        super.onResume()
        if (verifyFaceTimer != null) {
            // The value saved in onPause is read back, and -1 (nothing stored) restarts the full
            // timeout.
            remainingSeconds = ConfigPrefs.getInt(videoUrl, -1)
            if (remainingSeconds == -1) {
                remainingSeconds = AppConstants.TIMEOUT_SECONDS
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_play_video

    override fun initPresenter() {
        verifyFacePopup = VerifyFacePopup(this)
    }

    /**
     * Each successful upload is broadcast on the bus with a StduyTimeEvent.
     */
    override fun onStudyRecordUploaded() {
        Bus.send(StduyTimeEvent())
    }

    companion object {
        private const val EXTRA_VIDEO_TITLE = "videoTitle"
        /**
         * Key names are case-sensitive, so a caller must use exactly these strings when filling
         * the intent.
         */
        private const val EXTRA_VIDEO_URL = "VideoUrl"
        private const val EXTRA_VIDEO_COVER = "VideoCover"

        private const val EXTRA_COURSE_ID = "courseId"
        private const val EXTRA_SECTION_ID = "sectionId"

    }
}
