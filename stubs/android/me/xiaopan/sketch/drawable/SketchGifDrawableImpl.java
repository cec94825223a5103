// Stand-in for the Sketch image library (not served): Sketch's animated GIF, a GifDrawable of the
// android-gif-drawable stand-in (frames, delays and frame access live there).
package me.xiaopan.sketch.drawable;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class SketchGifDrawableImpl extends GifDrawable {
    public SketchGifDrawableImpl(byte[] bytes) throws IOException {
        super(bytes);
    }
}
