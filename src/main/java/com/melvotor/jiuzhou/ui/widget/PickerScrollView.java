/*
 * A vertical wheel picker drawn straight onto the canvas, with the selected string at the centre
 * and the others above and below, each shrinking and fading with distance. Dragging adds to
 * scrollOffset, and each time it passes half an item pitch the list rotates one step and the
 * offset wraps. This keeps selectedIndex fixed while the data moves under it. On finger up, a
 * Timer task posts to a Handler every 10 ms, which eases the offset back to zero and then reports
 * the centred item. Text sizes come from the measured height, so drawing waits until measure has
 * run.
 */
package com.melvotor.jiuzhou.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.luck.picture.lib.R;
import com.melvotor.baselib.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 滚动选择器
 */
@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class PickerScrollView extends View {

    public interface OnItemSelectListener {
        void onItemSelected(String item);
    }

    // 文字的大小
    private float maxTextSize = 20;
    // Item pitch is minTextSize * 2.8, shared by touch handling and drawing.
    private float minTextSize = 10;
    // text的透明度
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private int textColor = 0x666666;

    private Paint paint;

    private float lastTouchY;
    //选中的数据
    private int selectedIndex;
    // Shift in px of every item from its rest position; positive moves items down.
    private float scrollOffset;
    private List<String> items;
    private int viewHeight;
    private int viewWidth;
    private boolean measured;


    private OnItemSelectListener listener;

    // One Timer thread per view, reused across gestures; each release schedules a fresh ScrollTask
    // on it.
    private Timer timer;
    private ScrollTask scrollTask;


    public PickerScrollView(Context context) {
        super(context);

        initialize();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }


    /**
     * 获取选中的数据
     */
    public String getCurrentSelectItem() {
        // With an empty list there is nothing at index 0, so List.get throws.
        return items.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw before the data is set.
        if (measured && !items.isEmpty()) {
            drawItems(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // Example: height 380 px gives 40 px max text, 20 px min text and a 56 px pitch.
        maxTextSize = viewHeight / 9.5f;
        minTextSize = maxTextSize / 2f;

        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            default:
                break;
        }
        // Every event is consumed, including ACTION_DOWN, so that MOVE and UP keep arriving.
        return true;
    }

    /**
     * 设置数据
     */
    public void setData(List<String> itemList) {
        // The list is kept by reference and rotated in place by scrolling, so the caller sees its
        // order change. Example: 7 items gives selectedIndex 3.
        items = itemList;
        selectedIndex = items.size() / 2;

        invalidate();
    }

    /**
     * 选择第几个数据
     */
    public void setSelected(int position) {
        selectedIndex = position;
        // Rotates until the chosen item sits at the middle index. Example: 7 items, position 5:
        // distance -2, two moveFirstToEnd calls, index 5 to 3, and the chosen item moves with it.
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                moveFirstToEnd();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                moveLastToFront();
                selectedIndex++;
            }
        }

        invalidate();
    }

    /**
     * 选择第几个数据
     */
    public void setSelected(String data) {
        // Uses the first equal item; with no match nothing changes.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(data)) {
                setSelected(i);
                break;
            }
        }
    }

    public void setOnSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }


    /**
     * 初始化各个变量
     */
    private void initialize() {
        timer = new Timer();
        items = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    /**
     * 点击事件
     */
    private void handleTouchDown(MotionEvent event) {
        // Stops any settling animation so the finger resumes from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    /**
     * 滑动事件
     */
    private void handleTouchMove(MotionEvent event) {
        float y = event.getY();
        float scrollDistance = y - lastTouchY;
        scrollOffset += scrollDistance;

        // 划过去第一个到了末尾 需要重新排列数据
        if (scrollOffset > minTextSize * 2.8f / 2) {
            moveLastToFront();

            scrollOffset -= minTextSize * 2.8f;
        }
        // 要划下去了
        else if (scrollOffset < minTextSize * -2.8f / 2) {
            moveFirstToEnd();

            scrollOffset += minTextSize * 2.8f;
        }

        lastTouchY = event.getY();
        invalidate();
    }

    /**
     * 手指抬起事件
     */
    private void handleTouchUp(MotionEvent event) {
        // 如果滑动的过小，直接归零
        if (Math.abs(scrollOffset) < .0001) {
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        // Starts immediately with a 10 ms period; run() executes on the Timer thread and only
        // posts, so offset changes happen on the Handler's thread, the thread that built the view.
        scrollTask = new ScrollTask(scrollHandler);
        timer.schedule(scrollTask, 0, 10);
    }


    /**
     * 画全部数据
     *
     * @param canvas 画板
     */
    private void drawItems(Canvas canvas) {
        // Distance from centre at which computeScale reaches 0.
        float drewHeight = viewHeight / 4f;

        // 画选中项
        float scale = computeScale(drewHeight, scrollOffset);
        // Example: scale 1 gives 40 px at alpha 255; scale 0 gives 20 px at alpha 120.
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Moves the baseline by the font metrics' midpoint so the glyphs centre on y.
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        String text = items.get(selectedIndex);

        // Only the selected item is black; the paint is switched to gray for the rest.
        paint.setColor(AppUtils.INSTANCE.getColor(R.color.black));
        canvas.drawText(text, x, baseline, paint);
        paint.setColor(AppUtils.INSTANCE.getColor(R.color.text_color_gray));

        // 画选中项之前依次的
        int index = 1;
        // Every item on each side is drawn, even off-screen ones; the clamped scale keeps far ones
        // at minimum size.
        while ((selectedIndex - index) >= 0) {
            drawItem(canvas, index, -1);
            index++;
        }

        // 画选中项之后依次的
        index = 1;
        while ((selectedIndex + index) < items.size()) {
            drawItem(canvas, index, 1);
            index++;
        }
    }

    /**
     * 画选中项前/后的数据
     *
     * @param canvas    画板
     * @param position  哪一项
     * @param direction 方向(后:1,前:-1)
     */
    private void drawItem(Canvas canvas, int position, int direction) {
        float itemHeight = minTextSize * 2.8f;

        // Distance from centre. Example: pitch 56, offset 10: the item above sits 46 px up, the
        // item below 66 px down.
        float translateY = itemHeight * position + direction * scrollOffset;
        float drewHeight = viewHeight / 4f;
         
        float scale = computeScale(drewHeight, translateY);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + direction * translateY);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float baseline = (float) (y - (fm.bottom / 2.0 + fm.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * position), (float) (viewWidth / 2.0), baseline, paint);
    }

    /**
     * 把第一个放到最后
     */
    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    /**
     * 把最后一个放到最前
     */
    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    /**
     * 根据当前偏离量计算缩放比
     */
    private float computeScale(float total, float current) {
        // Example: total 95, current 46 gives 1 - 0.484² ≈ 0.77; beyond total the result is
        // negative and clamped to 0.
        float scale = (float) (1 - Math.pow(current / total, 2));
        return scale < 0 ? 0 : scale;
    }

    /**
     * 通知选择
     */
    private void notifySelected() {
        if (listener != null) {
            listener.onItemSelected(items.get(selectedIndex));
        }
    }


    /**
     * 回归到中间位置
     */
    Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Within 2 px, snap to zero, stop the task and notify; messages that arrive after the
            // cancel find scrollTask null and notify nothing.
            if (Math.abs(scrollOffset) < 2) {
                scrollOffset = 0;

                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                // 每次向0减少2的偏移量
                scrollOffset -=scrollOffset/ Math.abs(scrollOffset) * 2;
            }

            invalidate();
        }
    };

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Sends an empty message; all work happens in handleMessage.
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
