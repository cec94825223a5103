// Stand-in for android-gif-drawable's GifDrawable (native decoder): frames decoded with Glide's StandardGifDecoder, played with their delays.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private final Bitmap[] frames;
    private final int[] delays;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Runnable tick = this::invalidateSelf;
    private int frame;
    private long next;

    public GifDrawable(Resources res, int id) throws IOException {
        this(read(res.openRawResource(id)));
    }

    public GifDrawable(byte[] bytes) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            public Bitmap obtain(int w, int h, Bitmap.Config c) { return Bitmap.createBitmap(w, h, c); }
            public void release(Bitmap b) {}
            public byte[] obtainByteArray(int n) { return new byte[n]; }
            public void release(byte[] a) {}
            public int[] obtainIntArray(int n) { return new int[n]; }
            public void release(int[] a) {}
        });
        int n = decoder.read(bytes) == GifDecoder.STATUS_OK ? decoder.getFrameCount() : 0;
        if (n == 0) throw new IOException("not a GIF");
        // Every frame is decoded into memory up front. The library's GifDrawable decodes one frame
        // at a time in native code.
        frames = new Bitmap[n];
        delays = new int[n];
        for (int i = 0; i < n; i++) {
            decoder.advance();
            frames[i] = decoder.getNextFrame();
            delays[i] = decoder.getDelay(i);
            if (frames[i] == null) throw new IOException("bad GIF frame " + i);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    public int getNumberOfFrames() { return frames.length; }

    public int getFrameDuration(int index) { return delays[index]; }

    public Bitmap seekToFrameAndGet(int index) {
        frame = index;
        invalidateSelf();
        return frames[index];
    }

    /**
     * This always returns false because there is no recycle() here, unlike in the library.
     */
    public boolean isRecycled() { return false; }

    @Override public int getIntrinsicWidth() { return frames[0].getWidth(); }

    @Override public int getIntrinsicHeight() { return frames[0].getHeight(); }

    @Override
    public void draw(Canvas canvas) {
        if (frames.length > 1) {
            long now = SystemClock.uptimeMillis();
            if (now >= next) {
                // Playback loops forever. The GIF's loop count, which the library's GifDrawable
                // honours, is never read.
                if (next > 0) frame = (frame + 1) % frames.length;
                next = now + Math.max(20, delays[frame]);
            }
            scheduleSelf(tick, next);
        }
        canvas.drawBitmap(frames[frame], null, getBounds(), paint);
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }

    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }

    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
