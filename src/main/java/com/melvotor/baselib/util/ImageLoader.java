package com.melvotor.baselib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g;
import com.bumptech.glide.n.f_2;
import com.melvotor.baselib.R;
import com.melvotor.baselib.transform.RoundedCornersTransformation;

public class ImageLoader {

    public static void load(Context context, String uri, ImageView imageView) {
        loadWithPlaceholder(context, uri, imageView, R.mipmap.ic_default, false);
    }

    public static void loadWithPlaceholder(Context context, String uri, ImageView imageView, int placeholderResId, boolean asBitmap) {
        f_2 options = new f_2();
        if (placeholderResId != -1) {
            options.U(placeholderResId);
        }
        g gInstance = c_2.u(context);
        if (asBitmap) {
            com.bumptech.glide.f_2<Bitmap> builder = gInstance.b();
            builder.x0(uri);
            builder.a(options).t0(imageView);
        } else {
            gInstance.j(uri).a(options).t0(imageView);
        }
    }

    public static void loadRounded(Context context, int radius, Object model, ImageView imageView) {
        f_2 options = new f_2().U(R.mipmap.ic_default).d0(new RoundedCornersTransformation(radius));
        c_2.u(context).i(model).a(options).t0(imageView);
    }
}
