/*
 * Shows a full-screen confirmation popup with cancel and confirm buttons over the anchor's window.
 * Cancel dismisses it, while confirm only calls the registered listener and leaves the popup open,
 * so the listener has to call dismiss if it wants the popup closed. show does nothing while the
 * popup is already up, and dismiss does nothing when it is not.
 */
package com.melvotor.jiuzhou.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bokecc.sdk.mobile.live.logging.ELog;
import com.melvotor.jiuzhou.R;

public class ExitPopup {

    public interface ConfirmListener {
        void onConfirm();
    }

    protected Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private ConfirmListener confirmListener;

    public ExitPopup(Context context){
        this(context, 0, 0);
    }

    public ExitPopup(Context context, int width, int height) {
        this.context = context;

        // With a null parent the layout's root size attributes are not applied; the PopupWindow
        // sets the size below.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.view_view_popup_exit, null);

        //The window always fills the screen
        this.popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        bindClicks();

        initWindow();
    }

    private void initWindow(){
        // A focusable popup receives key events, so the back key closes it.
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(false);

        //No animation
        popupWindow.setAnimationStyle(0);

        //Let the content view take focus
        this.contentView.setFocusable(true);
        // Focus in touch mode lets the content view keep key focus even after the user touches the
        // screen.
        this.contentView.setFocusableInTouchMode(true);
    }

    private void bindClicks(){
        contentView.findViewById(R.id.exit_popup_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.findViewById(R.id.exit_popup_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm does nothing.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
    }

    private boolean isShowing(){
        return this.popupWindow.isShowing();
    }

    public void dismiss(){
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void show(View anchor){

        boolean showing = isShowing();
        ELog.d(ExitPopup.class,"ExitPop show() : isShowing():"+showing);

        // Returns early so repeated calls leave the open popup as it is.
        if (isShowing()) return;

        // The anchor only supplies the window; the popup is centered in that window wherever the
        // anchor sits.
        this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}
