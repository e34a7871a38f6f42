/*
 * Callbacks a player raises as it resets, starts, pauses, resumes, stops, releases, progresses,
 * completes or fails.
 */
package com.melvotor.jiuzhou.ui.widget;

public interface PlaybackListener {
    void onReset();
    void onStart();
    void onPause();
    void onResume();
    void onStop();
    void onRelease();
    void onProgress(int progress);
    void onComplete();
    void onError();
}
