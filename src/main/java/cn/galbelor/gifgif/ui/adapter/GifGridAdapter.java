/*
 * Shows GifItems in a grid of square cards and, once a face bitmap is supplied through updateFace,
 * composites that face onto each loaded image. When an image finishes loading, bindItem hands its
 * drawable to buildFaceSource, which on a computation thread either draws the face onto a still
 * bitmap and saves a PNG, or re-encodes every GIF frame with a face. The resulting file is
 * displayed on the main thread and stored on the item together with the adapter's faceTime stamp.
 * Later binds reuse that file while the stamps still match. Taps and long presses on a card are
 * passed to the GifItemClickListener as the card's View.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.EditPicActivity;
import cn.galbelor.gifgif.ui.widget.MediaViewHolder;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.waynejo.androidndkgif.GifEncoder;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import me.xiaopan.sketch.SketchImageView;
import me.xiaopan.sketch.request.ImageFrom;

public class GifGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Time of the last updateFace call; an item's cached face file is reused only while
     * item.faceTime equals this value.
     */
    private long faceTime;
    private boolean faceFlip;

    public GifGridAdapter(Activity activity, ArrayList<GifItem> items) {
        super();
        this.activity = activity;
        this.items = items;
        // The no-argument Handler binds to the constructing thread's Looper, so the adapter must
        // be built on a thread that has one, such as the UI thread.
        handler = new Handler();
    }

    public void setItemListener(GifItemClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * Replaces the list reference and rebinds every row; holders already created keep their size.
     */
    public void setItems(ArrayList<GifItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Public and shared with the caller: the constructor and setItems store the list passed in,
     * not a copy, so outside changes show up after the next notify.
     */
    public ArrayList<GifItem> items = new ArrayList<>();

    private Activity activity;

    private Handler handler;

    private GifItemClickListener itemListener = null;

    public interface GifItemClickListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.grid_gifitem_item, parent, false);

        GifItemViewHolder vholder = new GifItemViewHolder(itemView);
        // The adapter is the listener for every card, so the callbacks receive only the View;
        // callers must work out the item from it.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return vholder;
    }

    /**
     * Square card holder; its size is fixed once, when RecyclerView creates it.
     */
    public class GifItemViewHolder extends MediaViewHolder {

        public View cardView;

        public GifItemViewHolder(View itemView) {
            super(itemView);
            photoView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            photoView.setOptions(options);
            cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();

            // Reads the outer adapter's itemHeight at construction, so changing itemHeight later
            // affects only holders created afterwards. With itemHeight 0 on a 1080 px screen where
            // 48 dp is 144 px, each side is (1080 - 144) / 3 = 312 px.
            if (itemHeight != 0)
                params.height = itemHeight;
            else
                params.height = (DisplayUtils.getScreenWidth() - DisplayUtils
                        .dpToPx(48.0F)) / 3;

            // 设定宽度等于高度
            params.width = params.height;
            cardView.setLayoutParams(params);
        }
    }

    public int itemHeight;
    private Bitmap faceBitmap;

    /**
     * A new timestamp makes every item's stored face file stale, and notifyDataSetChanged rebinds
     * all rows so each one is composited again with the new bitmap and flip flag.
     */
    public void updateFace(Bitmap b, boolean flip) {
        faceBitmap = b;
        faceFlip = flip;
        faceTime = System.currentTimeMillis();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GifItem item = items.get(position);
        bindItem((GifItemViewHolder) holder, item, position);
    }

    /**
     * A null url leaves the holder as it was.
     */
    public void bindItem(final MediaViewHolder itemHolder, final GifItem item,
                         int position) {

        final String url = item.url;

        if (url != null) {

            // Fast path: an existing composited file made for the current faceTime is shown
            // directly, with no new compositing.
            if (item.faceGif != null && item.faceGif.exists() && faceTime == item.faceTime) {
                // Clears any listener left by an earlier bind, so showing the saved file does not
                // start another compositing pass.
                itemHolder.photoView.setDisplayListener(null);
                itemHolder.photoView.displayImage(item.faceGif.getPath());
            } else {

                // Compositing starts only after Sketch has finished loading the original, because
                // it needs the decoded drawable.
                itemHolder.photoView.setDisplayListener(new me.xiaopan.sketch.request.DisplayListener() {

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onCompleted(Drawable drawable, ImageFrom from, me.xiaopan.sketch.drawable.ImageAttrs info) {
                        if (faceBitmap != null) {
                            // observeOn the main thread so that applyFaceGif touches the view on
                            // the UI thread. A null File from the callable is reported by RxJava 2
                            // through onError, which does nothing here, so the plain image stays.
                            buildFaceSource(item, drawable)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new Observer() {

                                        @Override
                                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object t) {
                                            applyFaceGif((File) t);
                                        }

                                        private void applyFaceGif(File f) {
                                            // Applied only while the holder is still bound to
                                            // this item.
                                            if (f != null && items.indexOf(item) == itemHolder.getAdapterPosition()) {
                                                // 加载新图
                                                itemHolder.photoView.setDisplayListener(null);
                                                // Shows the composited file and then stamps the item
                                                // so the next bind takes the fast path. The GIF path
                                                // relies on these assignments, because encodeGif
                                                // does not set item fields itself.
                                                itemHolder.photoView.displayImage(f.getPath());
                                                item.faceTime = faceTime;
                                                item.faceGif = f;
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(me.xiaopan.sketch.request.ErrorCause cause) {
                    }

                    @Override
                    public void onCanceled(me.xiaopan.sketch.request.CancelCause reason) {
                    }
                });
                itemHolder.photoView.displayImage(url);
            }
        }


    }

    /**
     * Runs on the computation thread. It draws only the first face entry onto the drawable's own
     * bitmap, which is changed in place and so must be mutable. The item's scale is passed without
     * the cap that encodeGif applies. It returns null when there is no face bitmap or no source
     * bitmap.
     */
    private File saveFacePng(Bitmap originBitmap, GifItem item) throws OutOfMemoryError {
        if (faceBitmap == null || originBitmap == null) return null;

        // 在原图片上Canvas重画
        Canvas c = new Canvas(originBitmap);

        // 绘制人脸
        if (item.faceJsonList != null && 0 < item.faceJsonList.size()) {
            EditPicActivity.drawFace(item.faceJsonList.get(0), faceBitmap, new Camera(), c,
                    faceBitmap.getWidth() / 2, item.scale, faceFlip);
        }

        // Stamps the item here, off the main thread, before the PNG is written.
        item.faceTime = faceTime;

        // The output name depends only on item.id, so each new face overwrites the item's previous
        // PNG.
        String destString = SharedHolder.getStorageHelper()
                .getDirPath() + item.id + ".png";

        File pngFile = new File(destString);
        BitmapUtils.saveAsPng(originBitmap, pngFile);

        item.faceGif = pngFile;

        return pngFile;
    }

    /**
     * A SketchBitmapDrawable goes through saveFacePng and a SketchGifDrawableImpl through encodeGif. Any other
     * drawable yields null.
     */
    Observable<File> buildFaceSource(final GifItem item, final Drawable drawable) {
        // fromCallable defers the work until subscription. The computation scheduler keeps
        // decoding and encoding off the UI thread.
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                File gifFile = null;
                if (drawable instanceof me.xiaopan.sketch.drawable.SketchBitmapDrawable) {
                    me.xiaopan.sketch.drawable.SketchBitmapDrawable bitmapDrawable = ((me.xiaopan.sketch.drawable.SketchBitmapDrawable) drawable);
                    gifFile = saveFacePng(bitmapDrawable.getBitmap(), item);

                } else if (drawable instanceof me.xiaopan.sketch.drawable.SketchGifDrawableImpl) {
                    me.xiaopan.sketch.drawable.SketchGifDrawableImpl gifDrawable = (me.xiaopan.sketch.drawable.SketchGifDrawableImpl) drawable;
                    gifFile = encodeGif(gifDrawable, item);
                }
                return gifFile;
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation());
    }

    /**
     * Redraws every frame onto a white background, draws face i onto frame i, and writes the
     * result as item.id + ".gif". Frames past the end of faceJsonList get no face. Here the scale
     * is capped at 1. When gifDrawable.isRecycled() is true, no frames are written and null is returned.
     */
    private File encodeGif(me.xiaopan.sketch.drawable.SketchGifDrawableImpl gifDrawable, GifItem item) {
        String destString = SharedHolder.getStorageHelper()
                .getDirPath() + item.id + ".gif";
        File gifFile = new File(destString);
        GifEncoder gifEncoder = new GifEncoder();
        try {
            // The encoder canvas uses the drawable's intrinsic size. If the output file cannot be
            // opened, nothing is encoded and null is returned.
            gifEncoder.init(gifDrawable.getIntrinsicWidth(),
                    gifDrawable.getIntrinsicHeight(), gifFile
                            .getAbsolutePath(),
                    GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // The white fill under each frame gives transparent pixels a solid background before the
        // face is drawn and the frame is encoded.
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        if (!gifDrawable.isRecycled()) {
            int count = gifDrawable.getNumberOfFrames();
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                int delay = gifDrawable.getFrameDuration(i);

                try {
                    // Copies each frame into a new bitmap so that drawing the face does not change
                    // the bitmap held by the drawable.
                    Bitmap flattened = Bitmap.createBitmap(bitmap.getWidth(),
                            bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(flattened);
                    c.drawRect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), paint);
                    c.drawBitmap(bitmap, 0, 0, null);
                    // Example: with 10 frames and 4 face entries, frames 0–3 get faces and frames
                    // 4–9 are written unchanged. A scale of 1.5 is drawn at 1, while 0.8 stays
                    // 0.8. faceBitmap is used without a check because bindItem subscribes only
                    // after finding it non-null.
                    if (item.faceJsonList != null && item.faceJsonList.size() > i) {
                        // 绘制人脸
                        EditPicActivity.drawFace(item.faceJsonList.get(i), faceBitmap, new Camera(), c,
                                faceBitmap.getWidth() / 2,
                                item.scale > 1 ? 1 : item.scale,
                                faceFlip);
                    }

                    gifEncoder.encodeFrame(flattened, delay);
                } catch (Exception e) {
                    System.gc();
                }


            }
            // close finishes writing the file; the File is returned even when some frames were
            // skipped.
            gifEncoder.close();
        } else {
            gifFile = null;
        }
        return gifFile;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            itemListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemListener != null) {
            itemListener.onItemLongClick(v);
        }
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }

}
