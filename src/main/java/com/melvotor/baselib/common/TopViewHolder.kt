/*
 * Looks up the top bar's back view, title view and two right-hand views by id once at construction
 * and exposes them read-only. Any id missing from the given layout leaves its property null, so
 * callers use safe calls on these views.
 */
package com.melvotor.baselib.common

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.melvotor.baselib.R

class TopViewHolder(view: View) {
    val backView: ImageView? get() = mBackView
    private var mBackView: ImageView? = null
    val titleView: TextView? get() = mTitleView

    private var mTitleView: TextView? = null
    val right1View: TextView? get() = mRight1View

    private var mRight1View: TextView? = null
     val right2View: TextView? get()  = mRight2View
    private var mRight2View: TextView? = null

    init {
        val layout = view.findViewById<RelativeLayout>(R.id.mRlTop)
        mBackView = view.findViewById(R.id.mIvBack)
        mTitleView = view.findViewById(R.id.mTvTitle)
        mRight1View = view.findViewById(R.id.mTvRight1)
        mRight2View = view.findViewById(R.id.mTvRight2)
        val mTvLeft = view.findViewById<TextView>(R.id.mTvLeft)
    }
}
