// Stand-in for the CC live SDK's live module (a vendor streaming service, not to be had here); the
// members keep the names the app calls, decompiler names included: the chat presenter, which follows the screen.
package com.bokecc.livemodule.live.chat;

import android.content.Context;
import android.view.View;

public class b_2 {
    private View anchor;
    private boolean active;

    public b_2(Context context) {}

    /** Re-lays the chat after a layout pass. */
    public void k() {}

    /** Releases the chat. */
    public void g() {
        active = false;
        anchor = null;
    }

    /** Resumes the chat over the given view. */
    public void e(View view) {
        anchor = view;
        active = true;
    }

    /** Pauses the chat. */
    public void f() { active = false; }
}
