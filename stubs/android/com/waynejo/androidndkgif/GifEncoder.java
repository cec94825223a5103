// Stand-in for androidndkgif's GifEncoder (native): encodes through Glide's AnimatedGifEncoder (gifencoder-integration).
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.FileNotFoundException;

public class GifEncoder {
    public enum EncodingType { ENCODING_TYPE_STABLE_HIGH_MEMORY }

    private final AnimatedGifEncoder encoder = new AnimatedGifEncoder();
    private int width, height;

    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        encoder.setSize(width, height);
        encoder.setRepeat(0);
        if (!encoder.start(path)) throw new FileNotFoundException(path);
    }

    /** A frame of another size is placed at the top-left of a white width x height canvas. */
    public boolean encodeFrame(Bitmap frame, int delayMs) {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            Bitmap canvas = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas.eraseColor(Color.WHITE);
            new Canvas(canvas).drawBitmap(frame, 0, 0, null);
            frame = canvas;
        }
        encoder.setDelay(delayMs);
        return encoder.addFrame(frame);
    }

    public void close() {
        encoder.finish();
    }
}
