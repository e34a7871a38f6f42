/*
 * Runs a live-class viewing screen in a full-screen window that keeps the screen on. It wires the
 * room layout, video view, barrage, floating window and audio-chat popups, then reacts to stream
 * start and end callbacks. A one-second study timer counts the seconds during which the player is
 * playing and uploads them through the presenter, which resets the count through
 * onStudyRecordUploaded. From the first stream start, a face-verify timer counts down a value
 * stored per user and room in ConfigPrefs. At zero it pauses the video and shows the verification
 * popup, and onFaceVerified re-arms the countdown. onPause and onDestroy save the remaining
 * seconds, and onResume reloads them.
 */
package com.melvotor.jiuzhou.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.livemodule.a.a_2;
import com.bokecc.livemodule.a.c_2;
import com.bokecc.livemodule.a.g;
import com.bokecc.livemodule.live.chat.b_2;
import com.bokecc.livemodule.live.chat.barrage.BarrageLayout;
import com.bokecc.livemodule.live.morefunction.rtc.RTCVideoLayout;
import com.bokecc.livemodule.live.room.LiveRoomLayout;
import com.bokecc.livemodule.live.room.LiveRoomLayout.State;
import com.bokecc.livemodule.live.video.LiveVideoView;
import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.melvotor.baselib.util.AppUtils;
import com.melvotor.jiuzhou.R;
import com.melvotor.jiuzhou.config.AppConstants;
import com.melvotor.jiuzhou.model.event.StduyTimeEvent;
import com.melvotor.jiuzhou.popup.AudioChatPopup;
import com.melvotor.jiuzhou.popup.ExitPopup;
import com.melvotor.jiuzhou.popup.FloatingPopupWindow;
import com.melvotor.jiuzhou.popup.VerifyFacePopup;
import com.melvotor.jiuzhou.presenter.VideoPresenter2;
import com.melvotor.jiuzhou.presenter.view.AlertView;
import com.melvotor.jiuzhou.util.ConfigPrefs;
import com.melvotor.jiuzhou.util.PermissionUtils;
import com.melvotor.jiuzhou.util.PictureHelper;
import com.melvotor.jiuzhou.util.UserSession;

import com.eightbitlab.rxbus.Bus;
import core.logging.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放 Activity
 */
public class LivePlayActivity extends LivePlayBaseActivity implements a_2, g, AlertView {
    /**
     * Content frame of the decor view; popups are shown against it, and its layout passes drive
     * chatPresenter.k().
     */
    View contentView;
    BarrageLayout barrageLayout;
    LiveVideoView videoView;
    LiveRoomLayout liveRoomLayout;
    FloatingPopupWindow floatingWindow;
    ImageView audioCallBtn;
    RelativeLayout rlVideoContainer;
    private RelativeLayout flStatusContainer;
    private TextView tvStatus;
    private TextView tvCountTime;

    RTCVideoLayout rtcVideoLayout;
    AudioChatPopup audioChatPopup;
    VerifyFacePopup verifyFacePopup;

    private RoomInfo roomInfo;
    private ExitPopup exitPopup;

    /**
     * Read from the launching intent and appended to the user id to form the ConfigPrefs key for
     * the face-verify countdown.
     */
    private String roomId;
    /**
     * Replaced by intent extras in onCreate, which are null when absent; both are passed to
     * Integer.parseInt for study uploads, so non-numeric values throw NumberFormatException.
     */
    private String courseId = "";
    private String sectionId = "";
    VideoPresenter2 livePresenter;
    private b_2 chatPresenter;
    /**
     * Created in onCreate and cancelled in onDestroy; its task only runs on the UI thread via
     * runOnUiThread.
     */
    private Timer studyTimer;
    /**
     * Playing seconds counted since the last acknowledged upload; read and written only on the UI
     * thread.
     */
    private int studySecond;
    /**
     * Pre-live countdown shown while the stream has not started; cancelled on stream start, on a
     * repeated end report and in onDestroy.
     */
    private CountDownTimer liveCountDownTimer;


    /**
     * Maps liveRoomLayout.x to the switch text when the floating window closes: VIDEO sets
     * OPEN_DOC, DOC sets OPEN_VIDEO, and any other state leaves the text unchanged.
     */
    private FloatingPopupWindow.DismissCallback floatingDismissListener = new FloatingPopupWindow.DismissCallback() {
        @Override
        public void dismiss() {
            State state = liveRoomLayout.x;
            if (state == State.VIDEO) {
                liveRoomLayout.setSwitchText(State.OPEN_DOC);
            } else if (state == State.DOC) {
                liveRoomLayout.setSwitchText(State.OPEN_VIDEO);
            }
        }
    };

    //验证人脸相关信息
    private FaceVerifyTask faceVerifyTask;
    /**
     * Null until the first stream start; while it is set, onResume, onPause and onDestroy load or
     * save the countdown.
     */
    private Timer faceVerifyTimer;
    /**
     * Read by FaceVerifyTask on every tick; false freezes the countdown without cancelling the
     * timer.
     */
    private boolean isVerifyTaskActive = false;
    /**
     * Seconds left before the verification popup; -1 means nothing was stored, and the next active
     * tick replaces it with AppConstants.TIMEOUT_SECONDS.
     */
    private int mFaceVerifyCountDown;

    /**
     * Asks for camera, microphone and storage access; any result code other than 0 only produces a
     * toast, and the screen keeps running.
     */
    private void requestPermissions() {
        PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback<Integer>() {
            @Override
            public void accept(Integer granted) {
                if (granted != 0) {
                    Toast.makeText(LivePlayActivity.this, "请开启相关权限", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With on true, returns immersive-sticky full-screen flags that hide the navigation bar on API
     * 19 and up, and the same flags without immersive-sticky below 19. With on false, returns 0,
     * which clears them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getSystemUiFlags(boolean on) {
        if (on) {
            return Build.VERSION.SDK_INT >= 19
                    // 隐藏导航栏
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before content is set, so the window setup comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        // initViews must come before setupLiveCallbacks, which uses liveRoomLayout and videoView.
        initViews();
        setupLiveCallbacks();

        chatPresenter = new b_2(this);
        // Calls chatPresenter.k() on every global layout pass of the content view.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        chatPresenter.k();
                    }
                });


        // May be null; the barrage setting here and the live countdown in onStreamEnd are applied
        // only when it is present.
        roomInfo = DWLive.getInstance().getRoomInfo();
        roomId = getIntent().getStringExtra("roomId");
        courseId = getIntent().getStringExtra("courseId");
        sectionId = getIntent().getStringExtra("sectionId");

        if (roomInfo != null) {
            // Barrage is on only when getBarrage() returns 1; the result is kept in barrageEnabled
            // for later orientation changes and resumes.
            boolean barrage = roomInfo.getBarrage() == 1;
            barrageEnabled = barrage;
            liveRoomLayout.B(barrage);
        }

        //验证人脸相关信息
        int countDown = ConfigPrefs.INSTANCE.getInt(UserSession.INSTANCE.getUser().getUid() + roomId, -1);
        // Value saved under the user-id-plus-roomId key, or -1 when none exists; FaceVerifyTask
        // turns -1 into the full timeout.
        mFaceVerifyCountDown = countDown;

        livePresenter = new VideoPresenter2();
        livePresenter.attachView(this, this);

        // Fires every second after a one-second delay on the Timer's own thread; the body is
        // posted to the UI thread, so the player and studySecond are touched only there.
        studyTimer = new Timer();
        studyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Seconds are counted only while the player reports playing, so paused or
                        // buffering time is skipped.
                        if (videoView.getPlayer().isPlaying()) {
                            studySecond++;
                            Logger.d("mStudySecond : ", studySecond);
                            // Once studySecond reaches the countdown seconds (e.g. 60), an upload
                            // is sent on that tick and on every later playing second until
                            // onStudyRecordUploaded resets the counter to 0. courseId and sectionId must
                            // be decimal strings, or parseInt throws.
                            if (studySecond >= AppConstants.COUNTDOWN_SECONDS) {
                                livePresenter.uploadStudyRecord(Integer.parseInt(courseId), Integer.parseInt(sectionId), studySecond, studySecond);
                            }
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Does nothing while exitPopup is null. Otherwise it sets a fresh confirm listener on each
     * call and shows the popup over contentView. Confirming dismisses the popup and finishes the
     * activity on the UI thread.
     */
    private void showExitConfirm() {
        if (exitPopup != null) {
            exitPopup.setConfirmListener(new ExitPopup.ConfirmListener() {
                @Override
                public void onConfirm() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitPopup.dismiss();
                            finish();
                        }
                    });
                }
            });
            exitPopup.show(contentView);
        }

    }


    // 直播间状态回调
    LiveRoomLayout.q liveRoomStatusListener = new LiveRoomLayout.q() {

        // Empty: the value passed in is ignored.
        @Override
        public void c(int num) {
        }

        /**
         * 切换为横屏
         */
        @Override
        public void b() {
            // Forces landscape orientation; the request is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });
        }

        @Override
        public void a() {
            // Leads to the same exit confirmation as the back button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExitConfirm();
                }
            });
        }


        // Synchronized; it is called from room callbacks and from this class's stream and speak
        // handlers. It returns at once when c_2.o() is null and acts only when instance.r() is
        // true and floatingWindow exists. OPEN_DOC only shows the window, while OPEN_VIDEO also
        // moves the video container into it.
        @Override
        public synchronized void d(final State newState) {
            c_2 instance = c_2.o();
            if (instance == null) {
                return;
            }
            // 观看状态浮窗切换
            if (instance.r() && floatingWindow != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newState == State.OPEN_DOC) {
                            floatingWindow.show(contentView);
                        } else if (newState == State.OPEN_VIDEO) {
                            floatingWindow.show(contentView);
                            // A view can have only one parent, so the container is detached from
                            // its current one before addContent.
                            if (rlVideoContainer.getParent() != null) {
                                ((ViewGroup) rlVideoContainer.getParent()).removeView(rlVideoContainer);
                            }
                            floatingWindow.addContent(rlVideoContainer);
                        }
                    }
                });
            }
        }


        // 被踢出直播间
        @Override
        public void e() {
            // Shows a toast and finishes the activity, both on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LivePlayActivity.this, "您已经被踢出直播间",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    };

    // 直播间信息回调
    private void setupLiveCallbacks() {
        // With no room layout, the status listener and the stream callback are both left unset.
        if (liveRoomLayout == null) {
            return;
        }
        liveRoomLayout.setLiveRoomStatusListener(liveRoomStatusListener);//直播间状态监听
        liveRoomLayout.K();
        // 视频播放回调
        videoView.setOnStreamCallback(new LiveVideoView.m() {
            // Each start sends a study record of 0 seconds with the parsed course and section ids.
            @Override
            public void onStreamStart() {
                livePresenter.uploadStudyRecord(Integer.parseInt(courseId), Integer.parseInt(sectionId), 0, 0);
                // Only the first start creates the verification timer; later starts find it set
                // and leave the running countdown alone.
                if (faceVerifyTimer == null) {
                    faceVerifyTimer = new Timer();
                    faceVerifyTask = new FaceVerifyTask();
                    isVerifyTaskActive = true;
                    faceVerifyTimer.schedule(faceVerifyTask, 1000, 1000);
                }

                // Shows the audio-call button and hides the not-started or ended overlay.
                audioCallBtn.setVisibility(View.VISIBLE);
                flStatusContainer.setVisibility(View.GONE);
                if (liveRoomLayout.getFullView() != null) {
                    liveRoomLayout.getFullView().setVisibility(View.VISIBLE);
                }
                // A running pre-live countdown is stopped once the stream is actually up.
                if (liveCountDownTimer != null) {
                    liveCountDownTimer.cancel();
                    liveCountDownTimer = null;
                }

                // 更新浮窗状态
                if (c_2.o().r()) {
                    // Reapplies the floating-window state for the layout's current state.
                    liveRoomStatusListener.d(liveRoomLayout.L());
                }

                // 获取练习信息
                if (DWLive.getInstance() != null) {
                    DWLive.getInstance().getPracticeInformation();
                }
            }

            // When result is true, shows the ended text. When it is false, shows the not-started
            // text and, if the room has getOpenLiveCountdown() equal to 1, starts a countdown. In
            // both cases it hides the call button, the full-screen view and the floating window.
            @Override
            public void onStreamEnd(boolean result) {
                audioCallBtn.setVisibility(View.GONE);
                flStatusContainer.setVisibility(View.VISIBLE);
                if (liveRoomLayout.getFullView() != null) {
                    liveRoomLayout.getFullView().setVisibility(View.GONE);
                }
                if (result) {
                    tvStatus.setText("直播已结束");
                } else {
                    tvStatus.setText("直播未开始");
                    if (roomInfo != null && roomInfo.getOpenLiveCountdown() == 1) {
                        // getLiveCountdown() is taken as seconds: 90 becomes 90000 ms, with one
                        // tick per second.
                        long countDown = roomInfo.getLiveCountdown() * 1000;
                        // A repeated report replaces the running countdown.
                        if (liveCountDownTimer != null) {
                            liveCountDownTimer.cancel();
                        }
                        // Each tick formats the remaining whole seconds, for example 89500 ms
                        // gives 89; the finish hides tvCountTime.
                        liveCountDownTimer = new CountDownTimer(countDown, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // 倒数中
                                tvCountTime.setText(com.bokecc.livemodule.utils.g.c(LivePlayActivity.this, millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                // 倒数结束
                                tvCountTime.setVisibility(View.GONE);
                            }
                        };
                        liveCountDownTimer.start();
                    }
                }
                // 隐藏浮窗
                if (floatingWindow != null) {
                    floatingWindow.hide();
                }
            }
        });
    }

    // 初始化视图
    private void initViews() {
        // contentView is the decor view's content frame, not the root of activity_live_play.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout rlBarrageContainer = (RelativeLayout) findViewById(R.id.flBarrageContainer);
        RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        rlVideoContainer = findViewById(R.id.rlVideoContainer);
        videoView = (LiveVideoView) findViewById(R.id.videoView);
        liveRoomLayout = (LiveRoomLayout) findViewById(R.id.liveRoomLayout);

        // The room layout gets the video view before any callbacks are registered.
        liveRoomLayout.setVideo(videoView);
        barrageLayout = (BarrageLayout) findViewById(R.id.barrageLayout);
        flStatusContainer = (RelativeLayout) findViewById(R.id.flStatusContainer);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvCountTime = (TextView) findViewById(R.id.tvCountTime);
        audioCallBtn = (ImageView) findViewById(R.id.audioCallBtn);
        exitPopup = new ExitPopup(this);

        floatingWindow = new FloatingPopupWindow(this);
        // When the floating window is dismissed, floatingDismissListener updates the switch text.
        floatingWindow.setDismissCallback(floatingDismissListener);

        //连麦相关信息
        rtcVideoLayout = (RTCVideoLayout) findViewById(R.id.rtcVideoLayout);
        // The activity is passed to c_2.o() only when that instance exists.
        c_2 instance = c_2.o();
        if (instance != null) {
            instance.C(this);
        }

        requestPermissions();

        // The same barrageLayout call used for portrait in onConfigurationChanged and in z0.
        barrageLayout.l();


        verifyFacePopup = new VerifyFacePopup(LivePlayActivity.this);
        // onVerify opens the camera through PictureHelper; onExit dismisses exitPopup and finishes
        // the activity.
        verifyFacePopup.setListener(new VerifyFacePopup.VerifyFaceListener() {
            @Override
            public void onVerify() {
                PictureHelper.openCameraImage(LivePlayActivity.this);
            }

            @Override
            public void onExit() {
                exitPopup.dismiss();
                finish();
            }
        });

        audioChatPopup = new AudioChatPopup(LivePlayActivity.this);
        // Branches on the clicked Button's label, so the view must be a Button. The hang-up label
        // disconnects speaking and stops the call timer. The cancel-request label calls
        // c_2.o().m() and closes the popup. Any other label does nothing.
        audioChatPopup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ((Button) v).getText().toString();
                switch (s) {
                    case "挂断":
                        AppUtils.INSTANCE.showToast("挂断连麦");
                        DWLive.getInstance().disConnectSpeak();
                        audioChatPopup.stopTimer();
                        break;
                    case "取消申请":
                        c_2.o().m();
                        audioChatPopup.dismiss();
                        break;
                }
            }
        });
        // 连麦点击事件监听
        audioCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When c_2.o().t() is false, it shows a toast and opens no request.
                if (!c_2.o().t()) {
                    showToast("直播未开通连麦");
                    return;
                }
                // A new request starts only while audioChatPopup.isShowing() is false, so taps while it is
                // true do nothing.
                if (!audioChatPopup.isShowing()) {
                    audioChatPopup.showRequesting(audioCallBtn);
                    c_2.o().J(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PictureConfig.CHOOSE_REQUEST with RESULT_OK is handled; other request codes and
        // cancelled results are ignored.
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Uses the first selected item only; an empty list throws
                    // IndexOutOfBoundsException.
                    String path = selectList.get(0).getCompressPath();
                    Logger.d("path : " + path);


                    // The loading dialog stays up until showAlert or onFaceVerified dismisses it.
                    showLoading(R.string.loading);

                    // Uploads the compressed image path together with courseId.
                    livePresenter.uploadVideo(courseId, path);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it goes through the exit confirmation.
        showExitConfirm();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the system bars and shows barrage only when barrageEnabled is true.
        // Portrait clears the flags and calls barrageLayout.l() whatever the flag is. In both
        // cases the floating window is told the new orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags(true));
            if (barrageLayout != null && barrageEnabled) {
                barrageLayout.k();
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags(false));
            if (barrageLayout != null) {
                barrageLayout.l();
            }
        }
        if (floatingWindow != null) {
            floatingWindow.onOrientationChanged(newConfig.orientation);
        }
    }

    /**
     * Starts true, is set from the room setting in onCreate, cleared by z0 and set by D; it
     * decides whether barrage appears in landscape.
     */
    boolean barrageEnabled = true;

    @Override
    public void z0() {
        // Updates the flag only when barrageLayout exists.
        if (barrageLayout != null) {
            barrageLayout.l();
            barrageEnabled = false;
        }
    }

    @Override
    public void D() {
        if (barrageLayout != null) {
            barrageLayout.k();
            barrageEnabled = true;
        }
    }

    /**
     * Tears down in order: chat presenter, floating window, speaking (only when c_2.o().u()
     * holds), RTC layout, countdown and video. It then saves the face-verify seconds, cancels that
     * timer and cancels the study timer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        chatPresenter.g();

        floatingWindow.hide();
        if (c_2.o().u()) {
            DWLive.getInstance().disConnectSpeak();
            videoView.t();
        }
        if (rtcVideoLayout != null) {
            rtcVideoLayout.k();
        }

        if (liveCountDownTimer != null) {
            liveCountDownTimer.cancel();
            liveCountDownTimer = null;
        }

        videoView.l();


        if (faceVerifyTimer != null) {
            // Saved under the same user-plus-room key that onCreate and onResume read, so a later
            // visit continues the countdown.
            ConfigPrefs.INSTANCE.putInt(UserSession.INSTANCE.getUser().getUid() + roomId, mFaceVerifyCountDown);
            faceVerifyTimer.cancel();
            faceVerifyTimer = null;
        }

        if (studyTimer != null) {
            studyTimer.cancel();
            studyTimer = null;
        }
    }

    /**
     * Empty callback; nothing happens here.
     */
    @Override
    public void T() {

    }

    /**
     * Empty callback; nothing happens here.
     */
    @Override
    public void d0() {

    }

    @Override
    public void onDisconnectSpeak() {
        // All the restoring work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcVideoLayout != null) {
                    rtcVideoLayout.l();
                }
                if (videoView != null) {
                    // The floating-window state is reapplied once speaking ends. videoView.n() is
                    // skipped while verifyFacePopup.isShowing() is true.
                    liveRoomStatusListener.d(liveRoomLayout.L());
                    if (!verifyFacePopup.isShowing()) {
                        videoView.n();
                    }
                }

                // Stops the call timer whether or not the views exist.
                audioChatPopup.stopTimer();
            }
        });
    }

    @Override
    public void onEnterSpeak(final boolean streamVideo, final boolean streamAudio, final String streamId) {
        // Reapplies the floating state using liveRoomLayout.x and passes streamVideo to both the
        // video view and the RTC layout, then starts the call timer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveRoomStatusListener.d(liveRoomLayout.x);
                if (videoView != null) {
                    videoView.m(streamVideo);
                }
                if (rtcVideoLayout != null) {
                    rtcVideoLayout.m(streamVideo, streamAudio, streamId);
                }

                audioChatPopup.startTimer();
            }
        });
    }

    @Override
    public void onSpeakError(final Exception e) {
        // Hands the exception to the RTC layout, calls videoView.n(), shows a toast and stops the
        // call timer, all on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rtcVideoLayout != null) {
                    rtcVideoLayout.o(e);
                }
                if (videoView != null) {
                    videoView.n();
                }
                showToast("连接失败,请重试");
                audioChatPopup.stopTimer();
            }
        });
    }

    @Override
    public void showLoading() {
        // Uses the default loading text.
        showLoading(R.string.loading);
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Empty: the success flag is ignored.
     */
    @Override
    public void onLoadFinished(boolean success) {
    }

    @Override
    public void onError(String msg) {
        showToast(msg);
    }

    /**
     * Resumes chat, barrage and video. Once verification has started, it reloads the countdown: a
     * missing value (-1) restarts it at AppConstants.TIMEOUT_SECONDS, and any other value
     * continues, so 120 saved on pause resumes at 120.
     */
    @Override
    protected void onResume() {
        super.onResume();

        chatPresenter.e(liveRoomLayout);
        // Barrage returns only in landscape and only when it is enabled.
        if (barrageEnabled && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            barrageLayout.k();
        }
        // videoView.s() is skipped while verifyFacePopup.isShowing() is true.
        if (!verifyFacePopup.isShowing()) {
            videoView.s();
        }

        if (faceVerifyTimer != null) {
            int count = ConfigPrefs.INSTANCE.getInt(UserSession.INSTANCE.getUser().getUid() + roomId, -1);
            if (count == -1) {
                mFaceVerifyCountDown = AppConstants.TIMEOUT_SECONDS;
            } else {
                mFaceVerifyCountDown = count;
            }
            // 激活验证
            isVerifyTaskActive = true;
        }

    }

    /**
     * Pauses chat, video and barrage. With verification running, it freezes the countdown and
     * writes the remaining seconds for the next resume or launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        chatPresenter.f();
        videoView.t();
        barrageLayout.l();

        if (faceVerifyTimer != null) {
            // 关闭验证
            isVerifyTaskActive = false;

            ConfigPrefs.INSTANCE.putInt(UserSession.INSTANCE.getUser().getUid() + roomId, mFaceVerifyCountDown);
        }

    }


    @Override
    public void showAlert(String alert) {
        dismissLoading();
        showToast(alert);
    }

    @Override
    public void onStudyRecordUploaded() {
        // Posts the event on the bus and restarts the count at 0, which stops the per-tick uploads
        // until the threshold is reached again.
        Bus.INSTANCE.send(new StduyTimeEvent());
        studySecond = 0;
    }

    /**
     * Empty: the flag is ignored.
     */
    @Override
    public void P0(boolean overTime) {

    }

    @Override
    public void onFaceVerified() {
        dismissLoading();
        showToast("验证成功");

        verifyFacePopup.dismiss();
        // 重置倒数
        mFaceVerifyCountDown = AppConstants.TIMEOUT_SECONDS;
        // 激活验证
        isVerifyTaskActive = true;

        videoView.s();
    }

    /**
     * Ticks once per second on the UI thread while isVerifyTaskActive is set. With a timeout of
     * 300, the check triggers after about 300 active ticks. Reaching zero clears
     * isVerifyTaskActive until onFaceVerified or onResume re-arms it.
     */
    class FaceVerifyTask extends TimerTask {

        /**
         * While active, a stored -1 becomes the timeout on one tick without being decremented.
         * From 2 the count goes to 1 and then 0; at 0 the popup appears and the task deactivates.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isVerifyTaskActive) {
                        Logger.d("mFaceVerifyCountDown : " + mFaceVerifyCountDown);

                        if (mFaceVerifyCountDown != -1) {
                            if (mFaceVerifyCountDown > 0) {
                                mFaceVerifyCountDown--;
                            }
                            // At zero, the audio-chat popup is closed and speaking is disconnected
                            // when c_2.o().u() holds. This happens only while verifyFacePopup.isShowing()
                            // is false.
                            if (mFaceVerifyCountDown == 0) {
                                if (!verifyFacePopup.isShowing()) {
                                    if (audioChatPopup.isShowing()) {
                                        audioChatPopup.dismiss();
                                        if (c_2.o().u()) {
                                            DWLive.getInstance().disConnectSpeak();
                                            audioChatPopup.stopTimer();
                                        }
                                    }

                                    // The video is paused before the verification popup is shown;
                                    // onFaceVerified resumes it.
                                    videoView.t();
                                    verifyFacePopup.showPopupWindow();
                                }

                                // 停止验证
                                isVerifyTaskActive = false;
                            }
                        } else {
                            // This tick only replaces -1, and counting begins on the next tick.
                            mFaceVerifyCountDown = AppConstants.TIMEOUT_SECONDS;
                        }

                    }
                }
            });
        }
    }
}
