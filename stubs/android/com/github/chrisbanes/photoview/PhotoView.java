// Stand-in for PhotoView (not served): an image view that reports taps on the photo.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public interface OnPhotoTapListener { void onPhotoTap(ImageView view, float x, float y); }

    private OnPhotoTapListener tapListener;

    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) { tapListener = listener; }

    /**
     * No zoom here, unlike PhotoView; any ACTION_UP, even after a drag, counts as a tap.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null && getWidth() > 0 && getHeight() > 0) {
            tapListener.onPhotoTap(this, event.getX() / getWidth(), event.getY() / getHeight());
        }
        return true;
    }
}
