package com.melvotor.jiuzhou.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.melvotor.jiuzhou.R;

public class PictureHelper {

    public static void openGalleryImage(Activity context, boolean isCrop, boolean isShowCircle) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())//images only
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
                .compress(true)
                .forResult(188);
    }

    public static void openGalleryVideo(Activity context){
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofVideo())//videos only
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
}
