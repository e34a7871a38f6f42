/*
 * Glide bitmap transformation that first lets CenterCrop cut the image to the requested size, then
 * redraws that result through a shader inside a rounded rectangle so the corners come out
 * transparent. The radius is fixed in pixels when the instance is built, and the output bitmap is
 * taken from Glide's pool when one of matching size and format is free.
 */
package com.melvotor.baselib.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends CenterCrop {
    //This instance's radius in pixels
    private final float radius;

    /**
     * The radius uses the system display density rather than a per-context one; for example DP 8
     * at density 3.0 gives a 24-pixel radius.
     */
    public RoundedCornersTransformation(int DP) {
        //Convert the dp radius to pixels using the screen density
        radius = Resources.getSystem().getDisplayMetrics().density * DP;
    }

    private Bitmap applyRoundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        //Try to reuse a bitmap from the pool
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            //Nothing in the pool
            //Then create a new bitmap in memory
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        //Create a Canvas painting for bitmap
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        //Paint with the source bitmap, clamped at the edges
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        //Smooth edges
        paint.setAntiAlias(true);
        // The rectangle spans the whole source, so the shader never tiles and only the corner arcs
        // are left undrawn.
        RectF rectF = new RectF(0F, 0F, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        //Let the superclass transform the bitmap first
        //Then round the corners of the result
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        // The cropped bitmap, already outWidth by outHeight, is the one that gets rounded, so the
        // radius applies to the final size.
        return applyRoundCorners(pool, transform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
