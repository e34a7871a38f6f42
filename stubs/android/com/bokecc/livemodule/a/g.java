// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: voice-call (RTC) callbacks.
package com.bokecc.livemodule.a;

public interface g {
    void T();

    void d0();

    void onDisconnectSpeak();

    void onEnterSpeak(boolean streamVideo, boolean streamAudio, String streamId);

    void onSpeakError(Exception e);
}
