// Stand-in for MultiLineChooseLayout (not served): a wrapping row of tags, one of which can be
// chosen; a tap marks it and reports its position and text.
package com.ihidea.multilinechooselib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class MultiLineChooseLayout extends ViewGroup {
    public interface onItemClickListener { void onItemClick(int position, String text); }

    private final List<TextView> tags = new ArrayList<>();
    private onItemClickListener listener;

    public MultiLineChooseLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setList(List<String> list) {
        removeAllViews();
        tags.clear();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(list.get(i));
            tag.setPadding(pad * 2, pad, pad * 2, pad);
            tag.setBackgroundColor(0xFFEEEEEE);
            int position = i;
            // Always single choice with fixed colours; the library can allow several choices and
            // takes its colours from layout attributes.
            tag.setOnClickListener(v -> {
                cancelAllSelectedItems();
                tag.setSelected(true);
                tag.setBackgroundColor(0xFF90CAF9);
                if (listener != null) listener.onItemClick(position, tag.getText().toString());
            });
            tags.add(tag);
            addView(tag);
        }
    }

    public void setOnItemClickListener(onItemClickListener l) { listener = l; }

    public void cancelAllSelectedItems() {
        for (TextView tag : tags) {
            tag.setSelected(false);
            tag.setBackgroundColor(0xFFEEEEEE);
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = getChildAt(i).getMeasuredWidth(), h = getChildAt(i).getMeasuredHeight();
            if (x > 0 && x + w > width) { x = 0; y += rowHeight + gap; rowHeight = 0; }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        setMeasuredDimension(width, y + rowHeight);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int w = getChildAt(i).getMeasuredWidth(), h = getChildAt(i).getMeasuredHeight();
            if (x > 0 && x + w > r - l) { x = 0; y += rowHeight + gap; rowHeight = 0; }
            getChildAt(i).layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
