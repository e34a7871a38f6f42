/*
 * Starts Glide loads into an ImageView, each tied to the given context through Glide.with and
 * showing the default mipmap placeholder unless told otherwise. Variants decode to a Bitmap, round
 * the corners, or resize the view from the picture's aspect ratio once the bitmap arrives.
 */
package com.melvotor.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.melvotor.baselib.R;
import com.melvotor.baselib.transform.RoundedCornersTransformation;

public class ImageLoader {

    public static void load(Context context, String uri, ImageView imageView) {
        loadWithPlaceholder(context, uri, imageView, R.mipmap.ic_default, false);
    }

    public static void loadWithPlaceholder(Context context, String uri, ImageView imageView, int placeholderResId, boolean asBitmap) {
        RequestOptions options = new RequestOptions();
        // -1 is the marker for no placeholder; any other value is taken as a resource id.
        if (placeholderResId != -1) {
            options.placeholder(placeholderResId);
        }
        RequestManager requestManager = Glide.with(context);
        // Decoding as a Bitmap means an animated GIF shows only its first frame; the other branch
        // lets Glide choose the drawable type.
        if (asBitmap) {
            RequestBuilder<Bitmap> builder = requestManager.asBitmap();
            builder.load(uri);
            builder.apply(options).into(imageView);
        } else {
            requestManager.load(uri).apply(options).into(imageView);
        }
    }

    public static void loadRounded(Context context, int radius, Object model, ImageView imageView) {
        // The radius is in dp and the transformation turns it into pixels; the model may be
        // anything Glide accepts, not only a URI string.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_default).transform(new RoundedCornersTransformation(radius));
        Glide.with(context).load(model).apply(options).into(imageView);
    }

    /**
     * The view keeps its height and takes the width that the picture's aspect ratio gives it.
     */
    public static void loadAutoWidth(Context context, String uri, ImageView imageView) {
        Glide.with(context).asBitmap().load(uri).apply(new RequestOptions().placeholder(R.mipmap.ic_default))
                .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource == null) return;
                        // Before the view is measured its height is 0, so the height from its
                        // layout params is used instead; a negative one such as WRAP_CONTENT
                        // leaves the width unchanged.
                        int height = imageView.getHeight() > 0 ? imageView.getHeight() : imageView.getLayoutParams().height;
                        // Multiplying before dividing keeps integer precision: height 300 with an
                        // 800 by 600 bitmap gives width 300 * 800 / 600 = 400.
                        if (height > 0) imageView.getLayoutParams().width = height * resource.getWidth() / resource.getHeight();
                        imageView.setImageBitmap(resource);
                        // Changing the layout params alone does not remeasure the view, so a new
                        // layout pass is requested.
                        imageView.requestLayout();
                    }
                });
    }
}
