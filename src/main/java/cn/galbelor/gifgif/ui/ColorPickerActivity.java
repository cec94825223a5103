/*
 * Full-screen activity that samples a colour from an image at the centre of a fixed marker view
 * and returns it. start() passes the image url and a TextStyle, and onCreate applies the style to
 * the text view before loading the image with Glide. When the image is ready, the drag area and
 * backdrop are sized to the screen width and the image's aspect ratio, and the text is placed by
 * its ratios. Each touch on the drag view reads the bitmap pixel under the marker and paints it as
 * the text background. The complete button returns the last colour as the "color" extra with
 * RESULT_OK.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.adapter.TypefaceAdapter;
import cn.galbelor.gifgif.ui.widget.AutofitTextView;
import cn.galbelor.gifgif.ui.widget.MyViewDragHelper;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.LogUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.GlideApp;

import java.io.File;
import java.io.Serializable;

public class ColorPickerActivity extends StatusBarActivity {

    @BindView(R.id.gif_view)
    ImageView imageView;

    @BindView(R.id.stroketextview)
    AutofitTextView textView;

    @BindView(R.id.drag_view)
    MyViewDragHelper dragView;

    @BindView(R.id.button_color)
    View button_color;

    @BindView(R.id.gif_view_bg)
    View gif_view_bg;

    /**
     * Starts at 0 and stays 0 until a sample lands inside the bitmap. btn_complete returns it
     * unchanged even if no colour was picked.
     */
    private int selectedColor;

    /**
     * The four ratio fields are fractions of the displayed image's width or height. textSize is
     * multiplied by the screen width once the image is ready.
     */
    public static class TextStyle implements Serializable {
        public String text;
        public float textSize;
        public int strokeColor;
        public int strokeWidth;
        public int fontIndex;
        public float leftRatio;
        public float topRatio;
        public float widthRatio;
        public float heightRatio;
    }

    public static void start(Activity activity, String path, TextStyle text, int requestCode) {
        Intent intent = new Intent(activity, ColorPickerActivity.class);
        intent.putExtra("url", path);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so these calls
        // precede super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        dragView.setOnTouchReceivedListener(new MyViewDragHelper.OnTouchReceivedListener() {
            @Override
            public void onTouchReceived(MotionEvent event) {
                ColorPickerActivity.this.onColorPicked(event);
            }
        });

        textView.colorPickerMode = true;
        // The "text" extra is required: without it style is null and the next line throws a
        // NullPointerException.
        final TextStyle style = (TextStyle) getIntent().getSerializableExtra("text");
        textView.setText(style.text);
        textView.setTextSize(style.textSize);
        textView.setStroke(style.strokeColor, style.strokeWidth);
        if (style.fontIndex == 0)//默认字体
            textView.setTypeface(Typeface.DEFAULT);
        else {
            // fontIndex 0 means the default typeface, and index n maps to fontFiles[n - 1], so 1
            // uses fontFiles[0]. A missing font file leaves the current typeface in place.
            File fontFile = new File(SharedHolder.getStorageHelper().getFontDir() + TypefaceAdapter.fontFiles[style.fontIndex - 1]);
            if (fontFile != null && fontFile.exists())
                textView.setTypeface(Typeface.createFromFile(fontFile));
        }

        String url = getIntent().getStringExtra("url");
        // The image is decoded fit-centred to at most 480x800 and skips Glide's memory cache.
        // Layout waits for the listener below.
        GlideApp.with(this).load(url).skipMemoryCache(true).fitCenter().override(480, 800).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int screenWidth = DisplayUtils.getScreenWidth();
                // Integer height in proportion to the screen width: a 480x360 image on a 1080 px
                // screen gives 1080 * 360 / 480 = 810.
                int viewHeight = screenWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();

                ViewGroup.LayoutParams layoutParams = dragView.getLayoutParams();
                layoutParams.width = screenWidth;
                // The drag area is one marker height taller than the image, and the text's top
                // margin below adds half of that.
                layoutParams.height = viewHeight + button_color.getHeight();
                dragView.setLayoutParams(layoutParams);

                ViewGroup.LayoutParams bgParams = gif_view_bg.getLayoutParams();
                bgParams.width = screenWidth;
                bgParams.height = viewHeight;
                gif_view_bg.setLayoutParams(bgParams);

                fixBackgroundRepeat(gif_view_bg);
                gif_view_bg.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                // Example: leftRatio 0.1 and topRatio 0.5 with a screen of 1080, a viewHeight of
                // 810 and a 100 px marker give margins of 108 and 405 + 50 = 455.
                textParams.setMargins((int)(style.leftRatio * screenWidth), (int)(style.topRatio * viewHeight) + button_color.getHeight() / 2, 0, 0);
                textParams.width = (int)(style.widthRatio * screenWidth);
                textParams.height = (int)(style.heightRatio * viewHeight);
                textView.setLayoutParams(textParams);
                // This replaces the size set earlier in onCreate with the stored fraction scaled
                // by the screen width.
                textView.setTextSize(style.textSize * screenWidth);
                // Returning false lets Glide go on and set the drawable into imageView.
                return false;
            }
        }).into(imageView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_color_picker;
    }

    /**
     * The touch event itself is unused: the sample point is always the marker's centre, whatever
     * was touched. The return value is ignored by the listener.
     */
    private boolean onColorPicked(@NonNull MotionEvent event) {

        //在View中的坐标(button_color的中心)
        float x = button_color.getLeft() + button_color.getWidth() / 2;
        float y = button_color.getTop() + button_color.getHeight() / 2;

        selectedColor = getPixelColor(x, y);

        LogUtils.logVerbose("selectedColor = " + selectedColor);

        textView.setBackgroundColor(selectedColor);

        return true;
    }

    private int getPixelColor(float x, float y) {
        float[] eventXY = new float[]{x, y};

        // The inverse of the image matrix maps view coordinates back to coordinates in the
        // drawable, undoing the fit-centre scaling.
        Matrix invertMatrix = new Matrix();
        imageView.getImageMatrix().invert(invertMatrix);

        invertMatrix.mapPoints(eventXY);
        int eventX = (int) eventXY[0];
        int eventY = (int) eventXY[1];

        int pixelColor = 0;
        // Only a BitmapDrawable is sampled, and the point must lie strictly inside its intrinsic
        // size, so a point on the 0 edge counts as outside. Any other case returns 0.
        if (imageView.getDrawable() != null && imageView.getDrawable() instanceof BitmapDrawable
                && eventXY[0] > 0 && eventXY[1] > 0
                && eventXY[0] < imageView.getDrawable().getIntrinsicWidth()
                && eventXY[1] < imageView.getDrawable().getIntrinsicHeight()) {

            // getPixel returns the colour as a packed ARGB int.
            pixelColor = ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(eventX, eventY);


        } else {
            LogUtils.logVerbose("x = " + button_color.getLeft());
            LogUtils.logVerbose("y = " + button_color.getTop());
            LogUtils.logVerbose("x = " + x);
            LogUtils.logVerbose("y = " + y);
            LogUtils.logVerbose("button_color.get = " + button_color.getWidth());
            LogUtils.logVerbose("y = " + button_color.getHeight());
        }
        return pixelColor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_complete)
    public void btn_complete(View v) {
        Intent intent = new Intent();
        intent.putExtra("color", selectedColor);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.btn_close)
    public void btn_close(View v) {
        finish();
    }

    /**
     * Tiles a BitmapDrawable background in both directions. A null background or any other
     * drawable type is left unchanged.
     */
    public static void fixBackgroundRepeat(View view) {
        Drawable bg = view.getBackground();
        if(bg != null)
        {
            if(bg instanceof BitmapDrawable)
            {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate(); // make sure that we aren't sharing state anymore

                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }
}
