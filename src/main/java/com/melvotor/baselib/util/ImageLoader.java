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
        if (placeholderResId != -1) {
            options.placeholder(placeholderResId);
        }
        RequestManager gInstance = Glide.with(context);
        if (asBitmap) {
            RequestBuilder<Bitmap> builder = gInstance.asBitmap();
            builder.load(uri);
            builder.apply(options).into(imageView);
        } else {
            gInstance.load(uri).apply(options).into(imageView);
        }
    }

    public static void loadRounded(Context context, int radius, Object model, ImageView imageView) {
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_default).transform(new RoundedCornersTransformation(radius));
        Glide.with(context).load(model).apply(options).into(imageView);
    }
}
