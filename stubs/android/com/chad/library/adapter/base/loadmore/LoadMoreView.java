// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the row at the end of a list that
// shows the load-more state.
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.View;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    /**
     * The library's LoadMoreView supplies layout ids instead.
     */
    public abstract View createView(Context context);

    public abstract void convert(View view, int status);
}
