// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a one-line text load-more row.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SimpleLoadMoreView extends LoadMoreView {
    @Override public View createView(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /**
     * Shows text only, where the library's view shows a progress bar while loading.
     */
    @Override public void convert(View view, int status) {
        ((TextView) view).setText(status == STATUS_FAIL ? "加载失败，点击重试" : status == STATUS_END ? "没有更多了" : "正在加载...");
    }
}
