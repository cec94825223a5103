// Stand-in for the Sketch image library (not served): a decoded still image.
package me.xiaopan.sketch.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SketchBitmapDrawable extends BitmapDrawable {
    public SketchBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
