/*
 * Reports HTTP download progress for Glide loads. applyProgressInterceptor adds a network
 * interceptor to an OkHttp client and makes Glide fetch URLs through it. The interceptor wraps
 * each response body so every read reports bytes so far and total length to a ProgressDispatcher.
 * The dispatcher looks up a DownloadListener by the request URL string in static concurrent maps
 * and turns byte counts into start, percent-change and completion events. A listener must be
 * registered before the body is read; it is removed on completion or by clearProgressListener.
 */
package cn.galbelor.gifgif.image;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载进度处理
 */
public class ProgressHelper {

	private static Interceptor createProgressInterceptor(final ProgressCallback callback) {
		return new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request request = chain.request();
				// The body is swapped after the network call, so Glide's reads pass through the
				// counting source.
				Response response = chain.proceed(request);
				return response.newBuilder()
						.body(new ProgressResponseBody(request.url(), response.body(), callback))
						.build();
			}
		};
	}

	// 自己添加拦截器
	public static void applyProgressInterceptor(Glide glide, OkHttpClient client) {
		OkHttpClient.Builder builder;
		if (client == null) {
			builder = new OkHttpClient.Builder();
		}else {
			builder = client.newBuilder();
		}
		// As a network interceptor it sees only responses that hit the network, not those served
		// from OkHttp's own cache.
		builder.addNetworkInterceptor(createProgressInterceptor(new ProgressDispatcher()));
		// Glide's http loads go through this client, so the progress reaches the listeners.
		glide.getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
	}

	public static void clearProgressListener(String url) {
		ProgressDispatcher.removeListener(url);
	}

	public static void setProgressListener(String url, ProgressHelper.DownloadListener downloadListener) {
		ProgressDispatcher.addListener(url, downloadListener);
	}

	private interface ProgressCallback {
		void onProgress(HttpUrl url, long bytesRead, long contentLength);
	}

	/**
	 * 下载监听
	 */
	public interface DownloadListener {
		/**
		 * 开始
		 */
        void onStart();

		/**
		 * 进度改变
		 * @param percent 百分比
		 */
        void onPercentChanged(int percent);

		/**
		 * 下载完成
		 */
        void onComplete();
    }

	/**
	 * 处理Response Body
	 */
	private static class ProgressResponseBody extends ResponseBody {

		private ResponseBody originalBody;
		private ProgressCallback listener;
		private HttpUrl url;
		private BufferedSource bufferedSource;

		ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressCallback listener) {
			this.url = url;
			this.originalBody = responseBody;
			this.listener = listener;
		}

		@Override
		public long contentLength() {
			return originalBody.contentLength();
		}

		@Override
		public MediaType contentType() {
			return originalBody.contentType();
		}

		@Override
		public BufferedSource source() {
			// Created once so repeated source() calls share one buffer and one running byte count.
			if (bufferedSource == null) {
				bufferedSource = Okio.buffer(wrapSource(originalBody.source()));
			}
			return bufferedSource;
		}

		private okio.Source wrapSource(okio.Source source) {
			return new ForwardingSource(source) {
				// Running total for this body only.
				long totalBytesRead = 0L;

				@Override
				public long read(okio.Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// read() returns the number of bytes read, or -1 if this source is exhausted.
					long fullLength = originalBody.contentLength();
					// At end of stream the total is set to the content length, so the dispatcher
					// sees bytesRead >= contentLength and reports completion.
					if (bytesRead == -1) {
						totalBytesRead = fullLength;
					} else {
						totalBytesRead += bytesRead;
					}
					listener.onProgress(url, totalBytesRead, fullLength);
					return bytesRead;
				}
			};
		}
	}

	/**
	 * 下载进度管理
 	 */
	private static class ProgressDispatcher implements ProgressCallback {

		/**
		 * Static so the dispatcher instance and the static add and remove calls share the same
		 * maps.
		 */
		private static final Map<String, ProgressHelper.DownloadListener> listeners = new ConcurrentHashMap<>();
		/**
		 * Last percent sent per URL; a missing entry means onStart has not fired yet for this
		 * download.
		 */
		private static final Map<String, Integer> lastPercents = new ConcurrentHashMap<>();

		static void removeListener(String url) {
			listeners.remove(url);
			lastPercents.remove(url);
		}

		static void addListener(String url, ProgressHelper.DownloadListener listener) {
			listeners.put(url, listener);
		}


		@Override
        public void onProgress(HttpUrl url, long bytesRead, long contentLength) {
			String key = url.toString();


			ProgressHelper.DownloadListener listener = listeners.get(key);

			if (listener != null) {
				Integer lastPercent = lastPercents.get(key);

				if (lastPercent == null) {
					listener.onStart();
				}

				// Example: 500 of 2000 bytes gives 500/2000*100 = 25, sent only if it differs from
				// the last value, so many small reads yield one callback per percent step.
				if (contentLength <= bytesRead) {
					listener.onComplete();
					// After completion, later reads for this URL are ignored until a target
					// registers again.
					removeListener(key);
				} else {
					int percent = (int) ((float) bytesRead / contentLength * 100.0F);
					if (lastPercent == null || percent != lastPercent) {
						lastPercents.put(key, percent);
						listener.onPercentChanged(percent);
					}
				}
			}
		}
	}

}
