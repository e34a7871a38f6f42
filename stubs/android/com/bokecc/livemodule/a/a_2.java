// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: barrage and practice callbacks.
package com.bokecc.livemodule.a;

public interface a_2 {
    void z0();

    void D();

    void P0(boolean overTime);
}
