package cn.galbelor.gifgif.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import c.y;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.a.l;
import com.bumptech.glide.f.b.f;
import com.bumptech.glide.m;
import com.github.piasy.biv.view.BigImageView;

import java.io.File;

/**
 * All loads go through the one request manager taken from the context passed at creation.
 */
public final class GlideImageLoader implements com.github.piasy.biv.b.a_2 {

	/**
	 * 创建GlideImageLoader
	 * @param context context
	 * @return GlideImageLoader
	 */
    public static GlideImageLoader create(Context context) {
        // A null client makes the progress helper start from a new default builder.
        return create(context, null);
    }

	/**
	 * 创建GlideImageLoader
	 * @param context context
	 * @return GlideImageLoader
	 */
	public static GlideImageLoader create(Context context, y okHttpClient) {
		return new GlideImageLoader(context, okHttpClient);
	}

	private final m requestManager;

	// 初始化okHttp
	private GlideImageLoader(Context context, y client) {
		// 设置进度
		ProgressHelper.applyProgressInterceptor(e_2.b(context), client);

		requestManager = e_2.c(context);
	}

    @Override
    public void a(Uri url, final a_3 callback) {
        requestManager.load(url)
                .downloadOnly(new CacheDownloadTarget(url.toString()) {
                    @Override
                    public void a(File resource, f<? super File> glideAnimation) {
                        // Both callbacks receive the same downloaded file, a before c.
                        callback.a(resource);
                        callback.c(resource);
                    }

                    // A failed load sends nothing to the callback.
                    @Override
                    public void a(Drawable errorDrawable) {
                    }

                    @Override
                    public void onStart() {
                        callback.a();
                    }

                    @Override
                    public void onPercentChanged(int percent) {
                        callback.a(percent);
                    }

                    @Override
                    public void onComplete() {
                        callback.b();
                    }
                });
    }

	@Override
    public View a(BigImageView parent, Uri thumbnail, int type) {
    	ImageView imageView = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(cn.galbelor.gifgif.R.layout.ui_glide_thumbnail, parent, false);

        // Types 1 and 2 pick the scale type; any other value keeps the layout's own.
        switch (type) {
            case 1:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            default:
        }
        // Thumbnail loads use no CacheDownloadTarget, so they report no progress.
        requestManager.load(thumbnail).into(imageView);

        return imageView;
    }

    @Override
    public void a(Uri uri) {
        // This download only fills the cache; the resulting file is ignored.
        requestManager.load(uri).downloadOnly(new l<File>() {
            @Override
            public void a(File resource, f<? super File> glideAnimation) {

            }
        });
    }
}
