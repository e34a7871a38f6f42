// Stand-in for BasePopup 2.x (not served): a popup over the current screen, built from the
// subclass's onCreateContentView, shown centred or below an anchor, optionally closed by a touch
// outside or the back key.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    public enum GravityMode { RELATIVE_TO_ANCHOR, ALIGN_TO_ANCHOR_SIDE }

    public abstract static class OnDismissListener implements PopupWindow.OnDismissListener {}

    private final Context context;
    private final PopupWindow popupWindow;
    private final View contentView;
    private final FrameLayout mask;
    private int popupGravity = Gravity.CENTER;
    private GravityMode gravityMode;
    private OnDismissListener dismissListener;
    private boolean alignBackground;
    private int alignBackgroundGravity = Gravity.TOP;

    public BasePopupWindow(Context context) { this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); }

    public BasePopupWindow(Context context, int width, int height) { this(context, width, height, 0); }

    public BasePopupWindow(Context context, int width, int height, int flag) {
        this.context = context;
        mask = new FrameLayout(context);
        mask.setBackgroundColor(0x99000000);
        popupWindow = new PopupWindow(mask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> { if (dismissListener != null) dismissListener.onDismiss(); });
        mask.setOnClickListener(v -> { if (popupWindow.isOutsideTouchable()) dismiss(); });
        contentView = onCreateContentView();
        contentView.setClickable(true);
        mask.addView(contentView, new FrameLayout.LayoutParams(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width,
                height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height, Gravity.CENTER));
    }

    public abstract View onCreateContentView();

    public View createPopupById(int layoutId) { return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false); }

    public Activity getContext() { return activity(); }

    public View getContentView() { return contentView; }

    public void setOnDismissListener(OnDismissListener listener) { dismissListener = listener; }

    public void setAllowDismissWhenTouchOutside(boolean dismiss) { popupWindow.setOutsideTouchable(dismiss); }

    public void setBackPressEnable(boolean enable) { popupWindow.setFocusable(enable); }

    public void setBackground(Drawable background) { mask.setBackground(background); }

    public void setPopupGravity(int gravity) { popupGravity = gravity; }

    public void setAutoShowInputMethod(android.widget.EditText editText, boolean autoShow) {
        if (autoShow) editText.requestFocus();
        popupWindow.setSoftInputMode(autoShow ? android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE : 0);
    }

    /** The dimmed background starts at the popup (below its anchor) instead of covering the screen. */
    public void setAlignBackground(boolean align) { alignBackground = align; }

    public void setAlignBackgroundGravity(int gravity) { alignBackgroundGravity = gravity; }

    public void setPopupGravity(GravityMode mode, int gravity) {
        gravityMode = mode;
        popupGravity = gravity;
    }

    public void setPopupGravityMode(GravityMode mode) { gravityMode = mode; }

    public boolean isShowing() { return popupWindow.isShowing(); }

    public void showPopupWindow() {
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = popupGravity;
        popupWindow.showAtLocation(activity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Both GravityMode values are treated alike here. Only the horizontal bits of the popup
     * gravity are kept, the vertical placement comes from the align-background gravity, and the
     * popup opens through showAsDropDown from the anchor. In BasePopup, RELATIVE_TO_ANCHOR puts
     * the popup beside the anchor on the gravity's side, while ALIGN_TO_ANCHOR_SIDE lines the
     * popup's edge up with that edge of the anchor.
     */
    public void showPopupWindow(View anchor) {
        if (gravityMode == null) {
            showPopupWindow();
            return;
        }
        // below the anchor, or at its side, over the rest of the screen
        ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = alignBackgroundGravity | (popupGravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        popupWindow.setHeight(alignBackground ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() { popupWindow.dismiss(); }

    private Activity activity() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }
}
