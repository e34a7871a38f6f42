/*
 * Runs playback of a recorded replay in a full-screen activity, wiring a replay room layout, its
 * video view, a floating popup window and exit and face-verification popups, and passing a stored
 * last position to the layout when the stored record id matches. Two one-second timers drive it.
 * One counts down a per-user, per-record preview allowance while the player is playing; at zero it
 * calls replayVideoView.p() and shows the face-verification popup. The other counts playing
 * seconds and uploads a study record once a threshold is reached. The allowance is saved to
 * ConfigPrefs on pause and destroy and reloaded on resume, and a successful verification refills
 * it and restarts counting.
 */
package com.melvotor.jiuzhou.ui.activity;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import core.logging.util.Logger;
import com.eightbitlab.rxbus.Bus;

import com.bokecc.livemodule.live.room.LiveRoomLayout;
import com.bokecc.livemodule.replay.room.ReplayRoomLayout;
import com.bokecc.livemodule.replay.video.ReplayVideoView;
import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.util.SPUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melvotor.jiuzhou.R;
import com.melvotor.jiuzhou.config.AppConstants;
import com.melvotor.jiuzhou.model.event.StduyTimeEvent;
import com.melvotor.jiuzhou.popup.ExitPopup;
import com.melvotor.jiuzhou.popup.FloatingPopupWindow;
import com.melvotor.jiuzhou.popup.VerifyFacePopup;
import com.melvotor.jiuzhou.presenter.VideoPresenter2;
import com.melvotor.jiuzhou.presenter.view.AlertView;
import com.melvotor.jiuzhou.util.ConfigPrefs;
import com.melvotor.jiuzhou.util.PictureHelper;
import com.melvotor.jiuzhou.util.UserSession;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReplayPlayActivity extends LivePlayBaseActivity implements AlertView {

    ReplayVideoView replayVideoView;
    View contentView;
    ReplayRoomLayout replayRoomLayout;
    FloatingPopupWindow floatingPopup;
    private String recordId;

    /**
     * Returns the flags for the decor view. With fullscreen on KitKat and later it adds sticky
     * immersive mode to the fullscreen and hide-navigation flags, and older versions get only
     * those two. False yields 0, which clears any flags set before.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int fullscreenUiFlags(boolean fullscreen) {
        if (fullscreen) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else return 0;
    }

    private void initViews() {
        // contentView is the anchor every popup in this activity is shown against.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        replayVideoView = (ReplayVideoView) findViewById(R.id.replay_video_view);
        replayRoomLayout = (ReplayRoomLayout) findViewById(R.id.replay_room_layout);
        replayRoomLayout.setVideoView(replayVideoView);
        // The popups are built here; onDestroy and several callbacks use floatingPopup and
        // verifyFacePopup without null checks, so they rely on this having run.
        exitPopup = new ExitPopup(this);
        floatingPopup = new FloatingPopupWindow(this);
        // floatingWindowDismissListener is a field initializer, so it already exists here; field
        // initializers run during construction, before onCreate.
        floatingPopup.setDismissCallback(floatingWindowDismissListener);
        replayRoomLayout.setReplayRoomStatusListener(replayRoomStatusListener);
        verifyFacePopup = new VerifyFacePopup(this);
        // Verify opens the camera through PictureHelper; Exit leaves without going through the
        // exit popup's confirm listener.
        verifyFacePopup.setListener(new VerifyFacePopup.VerifyFaceListener() {
            @Override
            public void onVerify() {
                PictureHelper.openCameraImage(ReplayPlayActivity.this);
            }

            @Override
            public void onExit() {
                exitPopup.dismiss();
                finish();
            }
        });
    }

    /**
     * Keeps the switch text in step with the popup: a VIDEO state maps to the OPEN_DOC label and
     * DOC to OPEN_VIDEO, and any other state leaves the text unchanged.
     */
    private FloatingPopupWindow.DismissCallback floatingWindowDismissListener = new FloatingPopupWindow.DismissCallback() {
        @Override
        public void dismiss() {
            // 悬浮窗口已经消失，更新视频区文档区的切换开关状态
            if (replayRoomLayout.B == LiveRoomLayout.State.VIDEO) {
                replayRoomLayout.setVideoDocSwitchText(LiveRoomLayout.State.OPEN_DOC);
            } else if (replayRoomLayout.B == LiveRoomLayout.State.DOC) {
                replayRoomLayout.setVideoDocSwitchText(LiveRoomLayout.State.OPEN_VIDEO);
            }
        }
    };

    // 执行上传操作
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 188 is handled; anything else gets just the
        // superclass call.
        if (resultCode == RESULT_OK && requestCode == 188) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            // Only the first selected item is used, and its compressed path, not the original, is
            // what gets uploaded.
            LocalMedia media = result.get(0);
            String videoPath = media.getCompressPath();

            Logger.d("path : " + videoPath);
            // This indicator is dismissed in hideLoading, onFaceVerified and showAlert, the
            // AlertView callbacks below.
            showLoading(R.string.uploading);
            replayPresenter.uploadVideo(courseId, videoPath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // setContentView must precede initViews, which looks up its views by id.
        setContentView(R.layout.activity_replay_play);

        initViews();

        // recordId must be present: it is compared with equals below and concatenated into the
        // preference key.
        recordId = getIntent().getStringExtra("recordId");
        courseId = getIntent().getStringExtra("courseId");
        sectionId = getIntent().getStringExtra("sectionId");

        // A stored position is resumed only if it belongs to this same record and is positive. For
        // example, stored recordid r1 at 5000 resumes for record r1, but a different record or a
        // stored 0 falls back to setRecordId.
        String sp_recordId = SPUtil.getInstance().getString("recordid");
        long lastposition = SPUtil.getInstance().getLong("lastposition");
        if (recordId.equals(sp_recordId) && lastposition > 0) {
            //获取界面布局，并实例化回放布局，设置开始回放时间
            replayRoomLayout.I(lastposition, recordId);
        } else {
            replayRoomLayout.setRecordId(recordId);
        }

        replayPresenter = new VideoPresenter2();
        replayPresenter.attachView(this, this);
        replayRoomLayout.F();
        replayVideoView.r();

        // Remaining preview seconds are keyed by user id concatenated with recordId, so uid 42 and
        // record r1 give key 42r1. A value of -1 means nothing is stored, and the first counting
        // tick then replaces it with AppConstants.TIMEOUT_SECONDS.
        previewSecondsLeft = ConfigPrefs.INSTANCE.getInt(UserSession.INSTANCE.getUser().getUid() + recordId, -1);

        // The task first fires one second after scheduling and then every second on the Timer's
        // thread. Its body is posted to the UI thread, so ticks change previewSecondsLeft and
        // timing only there.
        playTimer = new Timer();
        previewCountdownTask = new PreviewCountdownTask();
        timing = true;
        playTimer.schedule(previewCountdownTask, 1000, 1000);

        //学习时长计时器
        studyTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Seconds are counted only while the DWReplayPlayer from b_2.j().k()
                        // reports playing, so paused time adds nothing.
                        if (com.bokecc.livemodule.c.b_2.j().k().isPlaying()) {
                            mStudySecond++;
                            Logger.d("mStudySecond : ", mStudySecond);
                            // Once the threshold is reached, every later playing tick uploads
                            // again until onStudyRecordUploaded resets mStudySecond to 0.
                            if (mStudySecond >= AppConstants.COUNTDOWN_SECONDS) {
                                // Both duration arguments receive the same mStudySecond. courseId
                                // and sectionId are parsed with Integer.parseInt on every call, so
                                // the intent extras must be numeric strings.
                                replayPresenter.uploadStudyRecord(Integer.parseInt(courseId), Integer.parseInt(sectionId), mStudySecond, mStudySecond);
                            }
                        }
                    }
                });
            }
        };

        studyTimer.schedule(timerTask, 1000, 1000);

    }

    //视频界面接口的实现
    private ReplayRoomLayout.w replayRoomStatusListener = new ReplayRoomLayout.w() {

        //接收退出命令
        @Override
        public void a() {
            // Posted to the UI thread, and it uses the same confirm listener as the back button,
            // so both paths end in exitPopupListener.onConfirm.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (exitPopup != null) {
                        exitPopup.setConfirmListener(exitPopupListener);
                        exitPopup.show(contentView);
                    }
                }
            });

        }

        //上传学习记录并切换为横屏全屏
        @Override
        public void b() {
            // A zero-length study record is uploaded on the calling thread, while the landscape
            // orientation and immersive flags are posted to the UI thread.
            replayPresenter.uploadStudyRecord(Integer.parseInt(courseId), Integer.parseInt(sectionId), 0, 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().getDecorView().setSystemUiVisibility(fullscreenUiFlags(true));
                }
            });

        }

        @Override
        public void c(int type) {

        }

        /**
         * 按钮点击事件的通知
         *
         * @param sourceState 点击后文档视频的切换的意图状态
         */
        @Override
        public void d(LiveRoomLayout.State sourceState) {
            // VIDEO and DOC move the video view through switchVideoDoc. OPEN_DOC only shows the
            // floating popup, while OPEN_VIDEO also moves the video view into it.
            if (sourceState == LiveRoomLayout.State.VIDEO) {
                switchVideoDoc(true);

            } else if (sourceState == LiveRoomLayout.State.DOC) {
                switchVideoDoc(false);

            } else if (sourceState == LiveRoomLayout.State.OPEN_DOC) {
                floatingPopup.show(contentView);
            } else if (sourceState == LiveRoomLayout.State.OPEN_VIDEO) {
                floatingPopup.show(contentView);

                // 将视频窗口添加至悬浮窗
                if (replayVideoView.getParent() != null) {
                    ((ViewGroup) replayVideoView.getParent()).removeView(replayVideoView);
                }
                floatingPopup.addContent(replayVideoView);
            }

        }

        public void switchVideoDoc(boolean showDoc) {
            // The video view is detached from its current parent first, because Android rejects
            // adding a view that still has a parent. With showDoc true it stays detached here.
            if (replayVideoView.getParent() != null) {
                ((ViewGroup) replayVideoView.getParent()).removeView(replayVideoView);
            }
            // Gets the inverse of showDoc: false for the VIDEO state, true for DOC.
            replayVideoView.setShowSpeed(!showDoc);

            if (!showDoc) {
                floatingPopup.addContent(replayVideoView);
            }

        }



        //进度的调整
        @Override
        public void e(int videoTime, int duration, float speedRate, boolean action, float adjustPX) {
            DWReplayPlayer dwReplayPlayer = com.bokecc.livemodule.c.b_2.j().k();
            // The new position is duration + adjustPX * 10. For example, duration 100 and adjustPX
            // 3 give 130. Out-of-range values clamp to 0 or videoTime.
            float progress = duration + adjustPX * 10;
            //当前播放进度小于0
            if (progress < 0) {
                replayRoomLayout.h.setProgress(0);
            } else if (progress >= videoTime) {
                replayRoomLayout.h.setProgress(videoTime);
            } else if (progress < videoTime) {
                replayRoomLayout.h.setProgress((int) (duration + adjustPX * 10));
            }
            // With action false only the displayed progress changes. With action true the player
            // seeks to the clamped value read back from replayRoomLayout.h, so a seek never goes
            // below 0 or past videoTime.
            if (action) {
                dwReplayPlayer.seekTo(replayRoomLayout.h.getProgress());
            }

        }
    };


    /**
     * 监听返回键，弹出退出确认框
     */
    @Override
    public void onBackPressed() {
        // Back never finishes directly: it only shows the exit popup, and finishing happens in
        // exitPopupListener.onConfirm. If exitPopup is null, the press does nothing.
        ELog.d("ReplayPlayActivity", "onBackPressed()");
        if (exitPopup != null) {
            exitPopup.setConfirmListener(exitPopupListener);
            exitPopup.show(contentView);
        }

    }

    /**
     * Shared by the back button and the layout's exit callback; it dismisses and finishes on the
     * UI thread.
     */
    ExitPopup.ConfirmListener exitPopupListener = new ExitPopup.ConfirmListener() {
        @Override
        public void onConfirm() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    exitPopup.dismiss();
                    ReplayPlayActivity.this.finish();
                }
            });
        }
    };


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape gets the immersive flags and any other orientation gets 0, so leaving
        // landscape restores the system bars; the floating popup is told the new orientation
        // afterwards.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(fullscreenUiFlags(true));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(fullscreenUiFlags(false));
        }
        if (floatingPopup != null) {
            floatingPopup.onOrientationChanged(newConfig.orientation);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // floatingPopup and replayVideoView are used without null checks, so onCreate must have
        // completed initViews.
        floatingPopup.hide();
        replayVideoView.k();
        // Notification id 1 is cancelled both here and in onResume.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(1);

        // playTimer stays non-null until this block runs, so the remaining preview seconds are
        // written once more before the timer is cancelled and cleared.
        if (playTimer != null) {
            ConfigPrefs.INSTANCE.putInt(UserSession.INSTANCE.getUser().getUid() + recordId, previewSecondsLeft);
            playTimer.cancel();
            playTimer = null;
        }

        if (studyTimer != null) {
            studyTimer.cancel();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        replayVideoView.o();
        replayVideoView.p();

        // Pausing stops the countdown by clearing timing, while the timer itself keeps firing, and
        // saves previewSecondsLeft under the user-and-record key.
        if (playTimer != null) {
            timing = false;
            ConfigPrefs.INSTANCE.putInt(UserSession.INSTANCE.getUser().getUid() + recordId, previewSecondsLeft);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(1);
        replayVideoView.r();

        if (playTimer != null) {
            // The allowance is reloaded from prefs, with TIMEOUT_SECONDS when nothing is stored,
            // and counting restarts. A saved 0 therefore shows the verification popup again on the
            // next playing tick.
            previewSecondsLeft = ConfigPrefs.INSTANCE.getInt(UserSession.INSTANCE.getUser().getUid() + recordId, -1);
            if (previewSecondsLeft == -1) {
                previewSecondsLeft = AppConstants.TIMEOUT_SECONDS;
            }
            timing = true;
        }

    }

    VideoPresenter2 replayPresenter;

    @Override
    public void onLoadFinished(boolean hasCamera) {
    }

    ExitPopup exitPopup;
    private Timer playTimer;
    private Timer studyTimer;
    /**
     * -1 marks that no stored value was found.
     */
    private int previewSecondsLeft;
    private int mStudySecond;
    VerifyFacePopup verifyFacePopup;

    //验证成功
    @Override
    public void onFaceVerified() {
        dismissLoading();
        showToast("验证成功");
        verifyFacePopup.dismiss();
        // Refills the allowance to TIMEOUT_SECONDS and re-enables counting, which a zero count had
        // turned off.
        previewSecondsLeft = AppConstants.TIMEOUT_SECONDS;
        timing = true;
        replayVideoView.r();
    }

    /**
     * Gates the countdown, so ticks change nothing while it is false. It is false until onCreate
     * sets it, and it is cleared by onPause and when the count reaches zero.
     */
    private boolean timing = false;

    //验证失败
    @Override
    public void showAlert(String error) {
        dismissLoading();
        showToast(error);
    }

    @Override
    public void onStudyRecordUploaded() {
        Bus.INSTANCE.send(new StduyTimeEvent());
        // The StduyTimeEvent goes out on the bus first. Resetting to zero then stops the per-tick
        // re-uploads and starts the next accumulation.
        mStudySecond = 0;

    }

    @Override
    public void onError(String errMsg) {
        showToast(errMsg);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    // 播放剩余的时间
    class PreviewCountdownTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // A tick counts only when timing is on and the player reports playing, so
                    // paused playback and the wait after the popup don't reduce the allowance.
                    if (timing && com.bokecc.livemodule.c.b_2.j().k().isPlaying()) {
                        if (previewSecondsLeft != -1) {
                            // Worked example: 3 left gives 2, 1, 0 on three playing ticks, and the
                            // third tick also shows the popup. A value already 0 on entry skips
                            // the decrement and goes straight to the popup branch.
                            if (previewSecondsLeft > 0) {
                                --previewSecondsLeft;
                            }
                            if (previewSecondsLeft == 0) {
                                //弹出校验的dialog
                                if (com.bokecc.livemodule.c.b_2.j().k().isPlaying()) {
                                    replayVideoView.p();
                                }

                                if (!verifyFacePopup.isShowing()) {
                                    verifyFacePopup.showPopupWindow();
                                }
                                // Turning timing off here keeps later ticks from re-showing the
                                // popup; onFaceVerified turns it back on after a successful
                                // verification.
                                timing = false;
                            }
                        } else {
                            // A -1 tick only loads TIMEOUT_SECONDS and does not count down, so the
                            // first decrement comes one tick later.
                            previewSecondsLeft = AppConstants.TIMEOUT_SECONDS;
                        }

                    }
                }
            });
        }
    }

    /**
     * Empty defaults; onCreate overwrites both from the intent extras.
     */
    private String courseId = "";
    private String sectionId = "";
    private PreviewCountdownTask previewCountdownTask;
}
