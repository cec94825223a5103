/*
 * Adapts Glide to BigImageView's image loader interface. Construction installs the
 * progress-reporting OkHttp client into the shared Glide registry, then keeps a RequestManager for
 * later loads. loadImage downloads the full image to a file through a CacheDownloadTarget and
 * forwards its start, percent and completion events to the viewer's callback. showThumbnail loads
 * a preview into an inflated ImageView, and prefetch fetches a file without using it.
 */
package cn.galbelor.gifgif.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.RequestManager;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

public final class GlideImageLoader implements com.github.piasy.biv.loader.ImageLoader {

	/**
	 * 创建GlideImageLoader
	 * @param context context
	 * @return GlideImageLoader
	 */
    public static GlideImageLoader create(Context context) {
        // With a null client, ProgressHelper builds a fresh OkHttp client; otherwise a copy of the
        // given client's builder gets the interceptor.
        return create(context, null);
    }

	/**
	 * 创建GlideImageLoader
	 * @param context context
	 * @return GlideImageLoader
	 */
	public static GlideImageLoader create(Context context, OkHttpClient okHttpClient) {
		return new GlideImageLoader(context, okHttpClient);
	}

	/**
	 * Each constructed loader replaces Glide's global http loader again, so the client from the
	 * most recent construction serves all Glide URL loads.
	 */
	private final RequestManager requestManager;

	// 初始化okHttp
	private GlideImageLoader(Context context, OkHttpClient client) {
		// 设置进度
		ProgressHelper.applyProgressInterceptor(Glide.get(context), client);

		requestManager = Glide.with(context);
	}

    @Override
    public void loadImage(Uri url, final com.github.piasy.biv.loader.ImageLoader.Callback callback) {
        // downloadOnly stores the source in Glide's disk cache and hands back the File; the
        // target's key is url.toString(), so progress arrives only when that equals the OkHttp
        // request URL text.
        requestManager.load(url)
                .downloadOnly(new CacheDownloadTarget(url.toString()) {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> glideAnimation) {
                        // Both callbacks receive the same downloaded file, onCacheHit before onSuccess.
                        callback.onCacheHit(resource);
                        callback.onSuccess(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onStart() {
                        callback.onStart();
                    }

                    @Override
                    public void onPercentChanged(int percent) {
                        // The dispatcher sends only 0 to 99 here; reaching the full length is
                        // reported through onComplete instead.
                        callback.onProgress(percent);
                    }

                    @Override
                    public void onComplete() {
                        // Fires when the byte count reaches the content length, which can come
                        // before onResourceReady hands over the file.
                        callback.onFinish();
                    }
                });
    }

	@Override
    public View showThumbnail(BigImageView parent, Uri thumbnail, int type) {
    	ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(cn.galbelor.gifgif.R.layout.ui_glide_thumbnail, parent, false);

        // Type 1 fits the thumbnail inside the view, 2 crops it to fill; any other value keeps the
        // scale type from the layout.
        switch (type) {
            case 1:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
        }
        requestManager.load(thumbnail).into(imageView);

        return imageView;
    }

    @Override
    public void prefetch(Uri uri) {
        // The file is ignored; the download only warms Glide's cache, and with no listener
        // registered the dispatcher drops this URL's progress.
        requestManager.load(uri).downloadOnly(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> glideAnimation) {

            }
        });
    }
}
