// Stand-in for the Sketch image library (not served): an ImageView that shows an http(s) URL (through the
// disk and memory caches) or a local file, off the main thread; a GIF as SketchGifDrawableImpl when the
// options ask for it, else a still SketchBitmapDrawable. Zooming hands on to PhotoView's attacher.
package me.xiaopan.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import me.xiaopan.sketch.cache.DiskCache;
import me.xiaopan.sketch.drawable.ImageAttrs;
import me.xiaopan.sketch.drawable.SketchBitmapDrawable;
import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SketchImageView extends ImageView {
    private static final ThreadPoolExecutor EXECUTOR =
            new ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private DisplayOptions options = new DisplayOptions();
    private DisplayListener displayListener;
    private Load current;
    private PhotoViewAttacher zoom;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(DisplayOptions options) {
        this.options = options;
    }

    public DisplayOptions getOptions() {
        return options;
    }

    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    /** Pinch and double-tap zoom; turned off, the view scales as it did before. */
    public void setZoomEnabled(boolean enabled) {
        if (enabled == (zoom != null)) return;
        if (enabled) {
            ScaleType scaleType = getScaleType();
            zoom = new PhotoViewAttacher(this);
            zoom.setScaleType(scaleType);
        } else {
            zoom.cleanup();
            setScaleType(zoom.getScaleType());
            zoom = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoom != null) zoom.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (zoom != null) zoom.update();
    }

    /** uri: an http(s) URL, a file path or a file:// URI. */
    public void displayImage(String uri) {
        // The replaced load is not stopped: it keeps running, and finish drops its result. Sketch
        // instead cancels the earlier request.
        if (current != null && current.listener != null) current.listener.onCanceled(CancelCause.BE_REPLACED);
        Load load = current = new Load(uri);
        if (load.listener != null) load.listener.onStarted();
        Bitmap cached = Sketch.with(getContext()).getConfiguration().getMemoryCache().get(load.key);
        if (cached != null) {
            load.from = ImageFrom.MEMORY_CACHE;
            load.still(cached);
            finish(load);
            return;
        }
        if (options.getLoadingImage() != 0) setImageResource(options.getLoadingImage());
        EXECUTOR.execute(load);
    }

    private void finish(Load load) {
        if (load != current) return;
        current = null;
        if (load.drawable != null) {
            setImageDrawable(load.drawable);
            if (load.listener != null) load.listener.onCompleted(load.drawable, load.from, load.attrs);
        } else {
            if (load.errorImage != 0) setImageResource(load.errorImage);
            if (load.listener != null) load.listener.onError(load.error);
        }
    }

    /** One display: loads and decodes on a worker thread, then finishes on the main thread. */
    private class Load implements Runnable {
        final String uri;
        final boolean gif = options.isDecodeGifImage();
        final String key;
        final int errorImage = options.getErrorImage();
        final DisplayListener listener = displayListener;
        Drawable drawable;
        ImageFrom from = ImageFrom.LOCAL;
        ImageAttrs attrs;
        ErrorCause error = ErrorCause.DOWNLOAD_FAIL;

        Load(String uri) {
            this.uri = uri;
            key = gif + uri;
        }

        void still(Bitmap bitmap) {
            drawable = new SketchBitmapDrawable(getResources(), bitmap);
            attrs = new ImageAttrs(bitmap.getWidth(), bitmap.getHeight());
        }

        @Override
        public void run() {
            try {
                File file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
                if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    file = download(Sketch.with(getContext()).getConfiguration().getDiskCache());
                }
                error = ErrorCause.DECODE_FAIL;
                decode(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(() -> finish(this));
        }

        private File download(DiskCache cache) throws IOException {
            DiskCache.Entry entry = cache.get(uri);
            from = ImageFrom.DISK_CACHE;
            if (entry == null) {
                from = ImageFrom.NETWORK;
                Response response = CLIENT.newCall(new Request.Builder().url(uri).build()).execute();
                DiskCache.Editor editor = cache.edit(uri);
                try (ResponseBody body = response.body();
                     BufferedSink sink = Okio.buffer(Okio.sink(editor.newOutputStream()))) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    sink.writeAll(body.source());
                } catch (IOException e) {
                    editor.abort();
                    throw e;
                }
                editor.commit();
                entry = cache.get(uri);
            }
            return entry.getFile();
        }

        private void decode(File file) {
            if (gif) {
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    drawable = new SketchGifDrawableImpl(source.readByteArray());
                    attrs = new ImageAttrs(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return;
                } catch (IOException notGif) {
                    // decoded as a still below
                }
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inMutable = true;
            // The file is decoded at full size. Sketch by default samples large images down toward
            // a maximum size, so big stills use more memory here.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), decodeOptions);
            if (bitmap != null) {
                Sketch.with(getContext()).getConfiguration().getMemoryCache().put(key, bitmap);
                still(bitmap);
            }
        }
    }
}
