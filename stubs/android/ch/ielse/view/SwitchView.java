// Stand-in for SwitchView (not served): an on/off switch drawn as a coloured track; a tap asks the
// listener to turn it on or off, and the app sets the state it settles on.
package ch.ielse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SwitchView extends View {
    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private int colorOn = 0xFF4CAF50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean opened;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener == null) setOpened(!opened);
            else if (opened) listener.toggleToOff(this);
            else listener.toggleToOn(this);
        });
    }

    public void setOpened(boolean isOpened) {
        opened = isOpened;
        invalidate();
    }

    /**
     * primaryColorDark is ignored in this stub, unlike the library's SwitchView, which keeps it
     * for the switch's on state.
     */
    public void setColor(int primaryColor, int primaryColorDark) {
        colorOn = primaryColor;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener l) { listener = l; }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (48 * d), (int) (28 * d));
    }

    @Override protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth();
        paint.setColor(opened ? colorOn : 0xFFBDBDBD);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
