// Stand-in for BigImageViewer 1.4 (only the AndroidX 1.8 line is served): shows the loader's thumbnail,
// then the full image file, decoded to the screen width and scrollable (no tiling).
package com.github.piasy.biv.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator;
import com.github.piasy.biv.loader.ImageLoader;

import java.io.File;

public class BigImageView extends FrameLayout implements ImageLoader.Callback {
    private View thumbnailView;
    private ImageView imageView;
    private ProgressPieIndicator indicator;
    private View indicatorView;
    private OnClickListener clickListener;

    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showImage(Uri thumbnail, Uri uri) {
        ImageLoader loader = BigImageViewer.imageLoader();
        thumbnailView = loader.showThumbnail(this, thumbnail, 1);
        addView(thumbnailView);
        loader.loadImage(uri, this);
    }

    public void setProgressIndicator(ProgressPieIndicator indicator) {
        this.indicator = indicator;
    }

    /** The click listener also goes to the shown image, which takes the taps. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        clickListener = listener;
        if (imageView != null) imageView.setOnClickListener(listener);
    }

    /**
     * Empty in this stub; the library shows the cached file at once on a cache hit.
     */
    @Override
    public void onCacheHit(File image) {
    }

    /** Like the real view, runs the loader's callbacks on the UI thread (progress comes from the download thread). */
    private boolean onUiThread(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) return true;
        post(call);
        return false;
    }

    @Override
    public void onStart() {
        if (!onUiThread(this::onStart) || indicator == null) return;
        indicatorView = indicator.getView(this);
        addView(indicatorView,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onProgress(final int progress) {
        if (onUiThread(() -> onProgress(progress)) && indicatorView != null) indicator.onProgress(progress);
    }

    @Override
    public void onFinish() {
        if (!onUiThread(this::onFinish)) return;
        removeView(indicatorView);
        indicatorView = null;
    }

    @Override
    public void onSuccess(File image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        options.inSampleSize = Math.max(1, options.outWidth / getResources().getDisplayMetrics().widthPixels);
        options.inJustDecodeBounds = false;
        imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(BitmapFactory.decodeFile(image.getPath(), options));
        if (clickListener != null) imageView.setOnClickListener(clickListener);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(imageView);
        removeView(thumbnailView);
        addView(scrollView);
    }
}
