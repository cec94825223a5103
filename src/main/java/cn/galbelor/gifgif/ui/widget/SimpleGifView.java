package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.xiaopan.sketch.SketchImageView;

/**
 * Sketch's image view as the layouts use it: shows a still or an animated GIF from a URL or a
 * local path.
 */
public class SimpleGifView extends SketchImageView {

    public SimpleGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(String uri) {
        displayImage(uri);
    }

    public void setImageUrl(String url) {
        displayImage(url);
    }
}
