/*
 * Extends the Jzvd standard player. Each state callback first lets the base class do its work,
 * then forwards a matching event to the listener if one is set. setProgressDragable both disables
 * the progress bar and, through onTouch, cancels the sideways-swipe seek after every touch.
 * Because the listener separates a start from a resume, onStatePlaying reads the previous state
 * before the base class overwrites it.
 */
package com.melvotor.jiuzhou.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * The course player: reports its state changes to a PlaybackListener, and can forbid seeking
 * until the viewer has watched a video through.
 */
public class VideoPlayer extends JzvdStd {
    private PlaybackListener videoStateListener;
    private boolean progressDragable = true;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void setProgressDragable(boolean dragable) {
        progressDragable = dragable;
        // When the progress bar is not there yet, only the flag is stored, and onTouch still reads
        // that flag.
        if (progressBar != null) progressBar.setEnabled(dragable);
    }

    public void setVideoStateListener(PlaybackListener listener) {
        videoStateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The base class handles the touch first and its result is returned unchanged; only the
        // seek flag it set is overridden afterwards.
        boolean handled = super.onTouch(v, event);
        // a sideways swipe over the picture seeks on release, unless seeking is forbidden
        if (!progressDragable) mChangePosition = false;
        return handled;
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        if (videoStateListener != null) videoStateListener.onReset();
    }

    @Override
    public void onStatePlaying() {
        // This must be read before super runs, because the base call sets the state to playing.
        // For example, paused then played gives onResume, while any other earlier state gives
        // onStart.
        boolean resumed = state == STATE_PAUSE;
        super.onStatePlaying();
        if (videoStateListener == null) return;
        if (resumed) videoStateListener.onResume(); else videoStateListener.onStart();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (videoStateListener != null) videoStateListener.onPause();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoStateListener != null) videoStateListener.onComplete();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (videoStateListener != null) videoStateListener.onError();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (videoStateListener != null) videoStateListener.onProgress(progress);
    }

    @Override
    public void reset() {
        super.reset();
        if (videoStateListener != null) videoStateListener.onStop();
    }
}
