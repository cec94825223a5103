// Stand-in for PictureSelector's PictureSelectionModel: the pick options, handed to PictureSelectorActivity as extras.
// The crop-screen look (free style, circle, frame) is not modelled: a crop is a centre crop at the aspect ratio.
package com.luck.picture.lib;

import android.content.Intent;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final Intent intent;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
        intent = new Intent(selector.activity, PictureSelectorActivity.class);
    }

    public PictureSelectionModel imageSpanCount(int count) {
        intent.putExtra("span", count);
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        intent.putExtra("gif", gif);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        intent.putExtra("max", max);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        intent.putExtra("ratioX", x).putExtra("ratioY", y);
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        intent.putExtra("crop", crop);
        return this;
    }

    public void forResult(int requestCode) {
        if (selector.fragment != null) selector.fragment.startActivityForResult(intent, requestCode);
        else selector.activity.startActivityForResult(intent, requestCode);
    }
}
