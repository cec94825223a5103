// Stand-in for the Sketch image library (not served): what a SketchImageView shows while loading, on
// error, and whether a GIF is decoded as an animation.
package me.xiaopan.sketch.request;

public class DisplayOptions {
    private boolean decodeGifImage;
    private int loadingImage;
    private int errorImage;

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public DisplayOptions setLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public DisplayOptions setErrorImage(int resId) {
        errorImage = resId;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public int getErrorImage() {
        return errorImage;
    }
}
