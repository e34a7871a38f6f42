/*
 * Opens the picture selector library for one image from the gallery, a photo from the camera or
 * one video, always with request code 188, so the result reaches the activity's onActivityResult
 * under that code. The nested GlideEngine is the image loader passed to the selector and is shared
 * by all three calls.
 */
package com.melvotor.jiuzhou.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.melvotor.jiuzhou.R;

public class PictureHelper {

    /**
     * isCrop turns on a square crop box of fixed shape with no frame or grid drawn, and
     * isShowCircle dims the area outside a circle over it.
     */
    public static void openGalleryImage(Activity context, boolean isCrop, boolean isShowCircle) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//images only
                .imageEngine(GlideEngine.INSTANCE)
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)// max number of selected images
                .minSelectNum(1)
                .selectionMode(1)// single selection mode
                .previewImage(true)// preview pictures
                .isCamera(true)// Whether the photo button is displayed
                .enableCrop(isCrop)         //Enable cropping
                .compress(true)             //Compression
                .withAspectRatio(1,1)//Cropping ratio
                .freeStyleCropEnabled(false)    //Whether cropping boxes can be changed or not
                .circleDimmedLayer(isShowCircle)    //Whether to show a circular crop layer
                .showCropFrame(false)            //Whether to show cropping boxes
                .showCropGrid(false)            //Whether to show the crop grid
                .forResult(188);
    }

    public static void openCameraImage(Activity context){
        PictureSelector.create(context).openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.INSTANCE)
                .compress(true)
                .forResult(188);
    }

    public static void openGalleryVideo(Activity context){
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofVideo())//videos only
                .imageEngine(GlideEngine.INSTANCE)
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)// max number of selected items
                .minSelectNum(1)
                .selectionMode(PictureConfig.MULTIPLE)// multiple selection mode
                .previewVideo(true)// video preview
                .isCamera(false)// Whether the photo button is displayed
                .compress(true)            //Compression
                .withAspectRatio(1,1)//Cropping ratio
                .freeStyleCropEnabled(false)    //Whether cropping boxes can be changed or not
                .showCropFrame(false)            //Whether to show cropping boxes
                .showCropGrid(false)            //Whether to show the crop grid
                .forResult(188);
    }

    /**
     * PictureSelector 2.7 loads its pictures through the engine it is handed, and refuses to open
     * without one: this one loads them with Glide.
     */
    private static class GlideEngine implements ImageEngine {
        /**
         * Holds no state, so a single shared instance serves every call.
         */
        static final GlideEngine INSTANCE = new GlideEngine();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // Long images load into the normal ImageView, the same way as in the shorter overload.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Folder covers and grid cells are center-cropped to fill their slots, while the
            // preview loads keep the whole picture.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}
