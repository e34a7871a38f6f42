// Stand-in for the StateView library (not served): a layer over a content view that shows an
// empty, retry or loading state, or gets out of the way for the content.
package com.github.nukc.stateview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the current state's view as its only child, swapped on each show call and hidden for
 * content, where the library's StateView is a bare View that inflates each state layout into its
 * parent on demand.
 */
public class StateView extends FrameLayout {
    public static final int EMPTY = 0;
    public static final int RETRY = 1;
    public static final int LOADING = 2;

    public interface OnRetryClickListener { void onRetryClick(); }

    public interface OnInflateListener { void onInflate(int viewType, View view); }

    private int emptyResource;
    private OnRetryClickListener retryClickListener;
    private OnInflateListener inflateListener;

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
    }

    /** Puts a StateView over the content view, inside its parent, or inside a frame that takes its place. */
    public static StateView inject(View content) {
        ViewGroup parent = (ViewGroup) content.getParent();
        StateView stateView = new StateView(content.getContext());
        ViewGroup.LayoutParams match = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            parent.addView(stateView, match);
        } else {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            FrameLayout frame = new FrameLayout(content.getContext());
            frame.addView(content, match);
            frame.addView(stateView, match);
            parent.addView(frame, index, params);
        }
        return stateView;
    }

    /**
     * Only the empty view takes a layout here; the library also lets the retry and loading layouts
     * be set.
     */
    public void setEmptyResource(int layoutId) { emptyResource = layoutId; }

    public void setOnRetryClickListener(OnRetryClickListener listener) { retryClickListener = listener; }

    public void setOnInflateListener(OnInflateListener listener) { inflateListener = listener; }

    public void showContent() { setVisibility(GONE); }

    public View showEmpty() {
        View view = emptyResource != 0 ? LayoutInflater.from(getContext()).inflate(emptyResource, this, false) : text("暂无数据");
        return show(EMPTY, view);
    }

    public View showRetry() {
        View view = text("加载失败，点击重试");
        view.setOnClickListener(v -> {
            if (retryClickListener != null) retryClickListener.onRetryClick();
        });
        return show(RETRY, view);
    }

    public View showLoading() { return show(LOADING, new ProgressBar(getContext())); }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private View show(int viewType, View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (inflateListener != null) inflateListener.onInflate(viewType, view);
        setVisibility(VISIBLE);
        bringToFront();
        return view;
    }
}
