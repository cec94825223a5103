/*
 * Glide download target that ties a URL's progress listener to the request's life: it registers
 * itself with ProgressHelper when the load starts and unregisters when the load is cleared or
 * fails. Subclasses supply the file-ready and progress callbacks.
 */
package cn.galbelor.gifgif.image;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 下载文件并在加载期间注册下载进度监听
 */
public abstract class CacheDownloadTarget extends SimpleTarget<File> implements ProgressHelper.DownloadListener {
	/**
	 * Listener key; progress reaches this target only if this text equals the request's HttpUrl
	 * string.
	 */
	private final String url;

	protected CacheDownloadTarget(String url) {
		this.url = url;
	}

	@Override
	public void onLoadCleared(Drawable resource) {
		super.onLoadCleared(resource);
		ProgressHelper.clearProgressListener(url);
	}

	@Override
	public void onLoadStarted(Drawable placeholder) {
		super.onLoadStarted(placeholder);
		ProgressHelper.setProgressListener(url, this);
	}

	@Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
		ProgressHelper.clearProgressListener(url);
	}
}
