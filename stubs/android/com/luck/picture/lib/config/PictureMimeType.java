// Stand-in for PictureSelector's PictureMimeType: the image type for openGallery (the picker lists images only).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
