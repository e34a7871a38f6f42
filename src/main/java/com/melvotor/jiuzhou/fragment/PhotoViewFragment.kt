/*
 * Shows one image from the "imgUrl" argument at full resolution and closes the host activity when
 * the photo is tapped. loadData builds a single Glide request and first loads it into a
 * SimpleTarget to learn the image height. It then switches mPvPic to centre crop if the image is
 * taller than the screen, and runs the same request into the view. Both loadData and initData
 * touch mPvPic, so they need the view to exist.
 */
package com.melvotor.jiuzhou.fragment

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.jiuzhou.R
import kotlinx.android.synthetic.main.fragment_photoview.*

class PhotoViewFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_photoview

    override fun loadData() {
        val imgUrl = arguments?.getString("imgUrl")
        // SIZE_ORIGINAL decodes at the image's own size instead of the target's size, so
        // intrinsicHeight below is the real pixel height.
        val options =
                RequestOptions().dontAnimate().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        val b = Glide.with(mActivity)
                .load(imgUrl)
                .apply(options)
        b.transition(DrawableTransitionOptions.withCrossFade())
        b.into(object : SimpleTarget<Drawable>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
            ) {
                // Images taller than the screen are cropped to fill the view
                if (resource.intrinsicHeight > QMUIDisplayHelper.getScreenHeight(mActivity)) {
                    mPvPic.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                // The scale type must be set before this second load. It reuses builder b, so the
                // view gets the same options and cross-fade.
                b.into(mPvPic)
            }
        })
    }


    override fun initData() {
        // A tap anywhere on the photo finishes the whole activity, not just this fragment.
        mPvPic.setOnPhotoTapListener { view, x, y -> mActivity.finish() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
