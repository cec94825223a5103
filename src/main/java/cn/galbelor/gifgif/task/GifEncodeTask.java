/*
 * startEncode stores the frames, the per-frame delays and the listener, then starts the task. The
 * other methods read those fields, so startEncode has to be the entry point. encodeFrames runs on
 * a worker thread and names its output after the save directory plus the current time in
 * milliseconds. onPostExecute passes the result to notifyResult on the main thread.
 */
package cn.galbelor.gifgif.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;

import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.listener.FileReadyListener;

import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Writes frames to one file. A single frame becomes a PNG, two or more an animated GIF, and an
 * empty list gives null, as does a file that cannot be written or a frame that runs out of memory.
 */
public class GifEncodeTask extends AsyncTask<Void, Void, File> {

    ArrayList<Bitmap> frames;
    ArrayList<Integer> delays;

    FileReadyListener listener;

    @SuppressLint("NewApi")
    public GifEncodeTask startEncode(ArrayList<Bitmap> frames, FileReadyListener listener, ArrayList<Integer> timebases) {
        this.frames = frames;
        this.delays = timebases;
        this.listener = listener;
        // executeOnExecutor exists only from API 11 on; from that level plain execute runs tasks
        // serially, so the thread pool lets several encodes run at once.
        if (Build.VERSION.SDK_INT < 11) {
            super.execute();
        } else {
            super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return this;
    }

    @Override
    protected File doInBackground(Void... params) {
        return encodeFrames(params);
    }

    @Override
    protected void onPostExecute(File result) {
        notifyResult(result);
    }

    protected File encodeFrames(Void... params) {
        File gifFile = null;
        // The directory and the timestamp are joined with no separator; for example, a directory
        // of /x/ and a time of 1000 give /x/1000.png or /x/1000.gif.
        String path = SharedHolder.getStorageHelper().getSaveDirectory() + System.currentTimeMillis();
        if (frames.size() == 1) {
            path = path + ".png";
            gifFile = new File(path);
            BitmapUtils.saveAsPng(frames.get(0), gifFile);
            // saveAsPng returns nothing that is checked here, so the file's existence is the only
            // test of success.
            if (!gifFile.exists()) {
                return null;
            }
        } else {

            path = path + ".gif";
            gifFile = new File(path);
            // This check comes after the .gif naming but before any encoder is created, so an
            // empty list returns null without touching the disk.
            if (frames.size() == 0) {
                return null;
            }
            GifEncoder gifEncoder = new GifEncoder();

            try {
                // The output size comes from the first frame alone.
                gifEncoder.init(frames.get(0).getWidth(), frames.get(0).getHeight(), gifFile.getAbsolutePath(), GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                return null;
            }


            // Each frame is drawn over a white rectangle in a fresh ARGB_8888 bitmap, so
            // transparent pixels come out white.
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);//填充白色
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                try {
                    Bitmap tempBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
                    if (tempBitmap != null) {
                        Canvas canvas = new Canvas(tempBitmap);
                        canvas.drawRect(0, 0, frame.getWidth(), frame.getHeight(), paint);
                        canvas.drawBitmap(frame, 0f, 0f, null);
                        // delays must have at least as many entries as frames, because each delay
                        // is read at its frame's index.
                        gifEncoder.encodeFrame(tempBitmap, delays.get(i));
                    }
                } catch (OutOfMemoryError e) {
                    // Running out of memory stops the loop and makes the result null; the encoder
                    // is still closed below.
                    System.gc();
                    gifFile = null;
                    break;
                }
            }

            gifEncoder.close();
        }

        return gifFile;
    }

    protected void notifyResult(File result) {
        // Dropping the lists lets the frame bitmaps be collected even while the task object is
        // still referenced.
        frames = null;
        delays = null;
        if (listener != null) {
            listener.onFileReady(result);

        }
    }

    /**
     * Copies all pixels into a row-major int array with a stride equal to the width; a 4x3 bitmap
     * gives 12 ints.
     */
    protected int[] readPixels(Bitmap tempBitmap) {
        int w = tempBitmap.getWidth();
        int h = tempBitmap.getHeight();

        int pixelsBuffer[] = new int[w * h];

        tempBitmap.getPixels(pixelsBuffer, 0, w, 0, 0, w, h);

        return pixelsBuffer;
    }

}
