// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the replay core handler and its player.
package com.bokecc.livemodule.c;

import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    private final DWReplayPlayer player = new DWReplayPlayer();

    public static b_2 j() { return INSTANCE; }

    public DWReplayPlayer k() { return player; }
}
