package cn.galbelor.gifgif.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.f.a.l;

import java.io.File;

/**
 * 下载文件并在加载期间注册下载进度监听
 */
public abstract class CacheDownloadTarget extends l<File> implements ProgressHelper.DownloadListener {
	private final String url;

	/**
	 * The url must equal the network request's url string, or progress never arrives.
	 */
	protected CacheDownloadTarget(String url) {
		this.url = url;
	}

	/**
	 * Removes the listener so that a dropped load stops receiving progress.
	 */
	@Override
	public void b(Drawable resource) {
		super.b(resource);
		ProgressHelper.clearProgressListener(url);
	}

	/**
	 * Registers this target for progress before the download starts.
	 */
	@Override
	public void c(Drawable placeholder) {
		super.c(placeholder);
		ProgressHelper.setProgressListener(url, this);
	}

	@Override
    public void a(@Nullable Drawable errorDrawable) {
        super.a(errorDrawable);
		ProgressHelper.clearProgressListener(url);
	}
}
