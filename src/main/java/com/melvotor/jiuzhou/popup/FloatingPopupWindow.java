/*
 * Draggable floating box attached straight to an activity's decor view, holding caller content
 * plus a small close icon. show attaches the container and installs a touch handler that moves it
 * by translation, clamped to the screen, and reveals the icon, which hides again 3 seconds after
 * release. Tapping the icon calls hide, which detaches the container, clears the shown flag and
 * notifies the dismiss callback. The views are built once in the constructor and reused on every
 * show.
 */
package com.melvotor.jiuzhou.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.melvotor.jiuzhou.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatingPopupWindow implements View.OnClickListener{

    /**
     * The values equal android.content.res.Configuration's orientation constants, 1 for portrait
     * and 2 for landscape, so a Configuration's orientation field can be passed to
     * onOrientationChanged as it is.
     */
    public enum Configuration {
        ORIENTATION_PORTRAIT(1),
        ORIENTATION_LANDSCAPE(2);

        public int value;
        Configuration(int v){
            value = v;
        }
    }

    /**
     * Called when the floating window is hidden.
     */
    public interface DismissCallback{
        void dismiss();
    }

    private Activity activity;

    private RelativeLayout container;

    private ImageView icon;

    /**
     * Makes show return early while already shown and lets hide act only after a show.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);

    private Handler handler = new Handler(Looper.getMainLooper());

    private DismissCallback dismissCallback;

    public FloatingPopupWindow(Activity activity) {
        this.activity = activity;

        //Container of the floating window
        container = new RelativeLayout(this.activity);
        container.setBackgroundColor(ContextCompat.getColor(this.activity,R.color.colorFloatBg));
        container.setTranslationX(0);
        // Starts a third of the way down the screen; on a 1920-pixel-high screen that is 640.
        container.setTranslationY(getScreenHeight(this.activity) / 3.0F);

        //Close icon, shown while dragging
        icon = new ImageView(this.activity);
        icon.setImageResource(R.drawable.icon_arrow);
    }

    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private int getScreenHeight(Context context){
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context){
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void addContent(View view){
        if (container != null) {
            // Index 0 puts the content below the icon, which show adds last and so is drawn on
            // top.
            container.addView(view, 0);
        }
    }

    public void hide(){
        // Drops any icon hide still pending from the last drag.
        handler.removeCallbacks(hideRunnable);

        if (container != null && isShowing()) {
            try {
                ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(container);
            } catch (Exception e) {
                e.printStackTrace();
            }
            shown.set(false);

            if (dismissCallback != null) {
                dismissCallback.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public boolean isShowing(){
        return shown.get();
    }

    /**
     *Repositions the window after the screen orientation changes
     * @param orientation a Configuration value
     */
    public void onOrientationChanged(int orientation){
        if (!isShowing())
            return;
        // Other orientation values leave the position unchanged. Each branch moves X to the left
        // edge and puts Y a third down the current extent, clamped so the box stays fully visible;
        // in portrait, a 1920 height with a 270-pixel box gives 640, well under the limit 1650.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE.value) {

            if (container != null) {
                container.setTranslationX(0);
                float y = getScreenWidth(activity) / 3.0F;

                if (y < 0) {
                    y = 0;
                }
                if (y > getScreenWidth(activity) - container.getHeight()) {
                    y = getScreenWidth(activity) - container.getHeight();
                }
                container.setTranslationY(y);
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT.value) {
            if (container != null) {
                container.setTranslationX(0);
                float y = getScreenHeight(activity) / 3.0F;

                if (y < 0) {
                    y = 0;
                }
                if (y > getScreenHeight(activity) - container.getHeight()) {
                    y = getScreenHeight(activity) - container.getHeight();
                }
                container.setTranslationY(y);
            }
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(View vSource) {
        if(isShowing()){
            return;
        }

        shown.set(true);

        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(container);

        ViewGroup.LayoutParams layoutParams
                = new ViewGroup.LayoutParams(dpToPx(activity, 120) , dpToPx(activity, 90));

        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).addView(container, layoutParams);

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();

                        // The handler returns true for every event, so the view's own click
                        // handling never runs; this call is the only place a click is triggered.
                        container.performClick();

                        break;
                    //Hide the close icon 3 s after the touch ends
                    case MotionEvent.ACTION_CANCEL:

                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(hideRunnable, 3000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int)(motionEvent.getRawX() - lastRawX);
                        int deltaY = (int)(motionEvent.getRawY() - lastRawY);

                        // getX includes the current translation, so adding the finger's movement
                        // gives the next position; clamping keeps the box on screen, so with a
                        // 1080-pixel width and a 360-pixel box an x of 750 becomes 720.
                        float destTranslationX = container.getX() + deltaX;
                        float destTranslationY = container.getY() + deltaY;

                        if (destTranslationX < 0)
                            destTranslationX = 0;

                        if (destTranslationX > getScreenWidth(activity) - container.getWidth()) {
                            destTranslationX = getScreenWidth(activity) - container.getWidth();
                        }

                        if (destTranslationY < 0)
                            destTranslationY = 0;

                        if (destTranslationY > getScreenHeight(activity) - container.getHeight()) {
                            destTranslationY = getScreenHeight(activity) - container.getHeight();
                        }

                        container.setTranslationX(destTranslationX);
                        container.setTranslationY(destTranslationY);

                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();

                        if (icon.getVisibility() == View.GONE) {
                            icon.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                return true;
            }
        });

        // Removed before being added again because show runs again after hide, when the icon is
        // still a child of the container.
        container.removeView(icon);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(dpToPx(activity, 20), dpToPx(activity, 20));
        // A non-zero value turns the rule on, pinning the icon to the container's end edge.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_END, 1);

        container.addView(icon, iconParams);
        icon.setVisibility(View.GONE);
        // A tap on the icon goes to onClick, which hides the whole window.
        icon.setOnClickListener(this);
    }

    private float lastRawX, lastRawY;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (icon != null) {
                icon.setVisibility(View.GONE);
            }
        }
    };
}
