// Stand-in for BigImageViewer 1.4 (only the AndroidX 1.8 line is served): the loader a BigImageView
// fetches its thumbnail and image file through.
package com.github.piasy.biv.loader;

import android.net.Uri;
import android.view.View;

import com.github.piasy.biv.view.BigImageView;

import java.io.File;

public interface ImageLoader {
    void loadImage(Uri uri, Callback callback);

    /** scaleType: 1 CENTER_INSIDE, 2 CENTER_CROP. */
    View showThumbnail(BigImageView parent, Uri thumbnail, int scaleType);

    void prefetch(Uri uri);

    interface Callback {
        void onCacheHit(File image);

        void onStart();

        void onProgress(int progress);

        void onFinish();

        void onSuccess(File image);
    }
}
