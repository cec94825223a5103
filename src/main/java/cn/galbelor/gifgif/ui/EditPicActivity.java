/*
 * Hosts an editor that shows a still image or GIF, lets the user place, size, colour, outline and
 * shake a text caption over it, optionally pastes a detected face onto each frame, and renders the
 * result into a new GIF to collect, save or share. initData reads the intent and fills
 * gifDetailList either from FeedApi or from LocalGifLoadTask; both paths set currentGifDetail,
 * apply its stored style and call showGif, whose display listener sizes the views in layoutGifView
 * and builds the shake animation. Picking a photo runs detectFace, which uploads it, crops the
 * face and calls regenerateFace to re-encode a face-swapped preview. saveOrShare first checks
 * hasTextChanged and isSameAsLast to reuse an existing file, and otherwise draws the caption onto
 * every frame with drawTextFrame, encodes them and passes the new GifItem to handleShareAction.
 * scaleRatio, set in layoutGifView, converts caption positions and sizes between view pixels and
 * image pixels, so rendering relies on a completed layout.
 */
package cn.galbelor.gifgif.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.FaceJson;
import cn.galbelor.gifgif.json.FontJson;
import cn.galbelor.gifgif.json.GifDetailJson;
import cn.galbelor.gifgif.json.GifDetailListJson;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.task.GifEncodeTask;
import cn.galbelor.gifgif.task.LocalGifLoadTask;
import cn.galbelor.gifgif.ui.adapter.ColorPickerAdapter;
import cn.galbelor.gifgif.ui.adapter.GifDetailAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.adapter.TypefaceAdapter;
import cn.galbelor.gifgif.ui.dialog.FaceEditDialog;
import cn.galbelor.gifgif.ui.widget.AutofitTextView;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.DeviceIdProvider;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.GifSaver;
import cn.galbelor.gifgif.utils.LogUtils;
import cn.galbelor.gifgif.utils.ShapePoints;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.DownloadProgressListener;
import cn.galbelor.gifgif.utils.listener.FileReadyListener;
import cn.galbelor.gifgif.utils.listener.MessageByEventBus;
import cn.galbelor.gifgif.utils.listener.TextWatcherAdapter;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nineoldandroids.animation.ObjectAnimator;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;
import me.xiaopan.sketch.Sketch;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

/**
 * The click listener serves only the face error dialog's buttons, the touch listener drags and
 * stretches the caption, and LoadCallback receives the local image list in onGifsLoaded.
 */
public class EditPicActivity extends StatusBarActivity implements View.OnClickListener, View.OnTouchListener, LocalGifLoadTask.LoadCallback {
    private final static String TAG = "EditPicActivity";
    /**
     * Request code for choosing a new base image; face photos use request code 188 instead, and
     * both are told apart in onActivityResult.
     */
    public final static int REQUEST_PICK_PICTURE = 1886;

    /**
     * The color picker's result arrives under this code and carries the chosen colour in the
     * "color" extra.
     */
    public final static int REQUEST_COLOR_PICK = 2006;

    /**
     * Caption overlay; its layout margins, measured relative to mGifView, are the text position
     * that renders and the color picker use.
     */
    @BindView(R.id.stroketextview)
    AutofitTextView autofitTextView;

    //typeface list & color
    @BindView(R.id.bottom_layout)
    View bottom_layout;
    /**
     * 底部正常表情区域
     */
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    /**
     * 底部字体设置区域
     */
    @BindView(R.id.grid_recycler_typeface)
    RecyclerView recycler_typeface;

    /**
     * 底部颜色设置区域
     */
    @BindView(R.id.grid_recycler_color)
    RecyclerView recycler_color;

    /**
     * Text style panel; its measured height also becomes the height of bottom_layout in
     * initTypefaceAndColorLists.
     */
    @BindView(R.id.dialog_text_edit)
    View dialog_text_edit;

    //bottom buttons
    @BindView(R.id.btn_no_color)
    View btnNoColor;
    /**
     * Paired with btnNoColor: the two background handlers select one and clear the other, and
     * hasTextChanged treats btnNoColor being unselected as an edit.
     */
    @BindView(R.id.btn_image_color)
    View btnImageColor;
    /**
     * Its selected state is the outline setting that saveOrShare records and hasTextChanged
     * compares.
     */
    @BindView(R.id.btn_text_outline)
    View btnTextOutline;
    /**
     * Its selected state is the single shake setting read by the animation listeners,
     * drawTextFrame and the saved GifItem.
     */
    @BindView(R.id.btn_text_shake)
    View btn_text_shake;

    /**
     * Opens the color picker; after a pick its background shows the chosen colour.
     */
    @BindView(R.id.btn_image_color_bg)
    View btnImageColorBg;

    /**
     * 调节明暗度的按钮
     */
    @BindView(R.id.btn_brightness)
    View btn_brightness;
    /**
     * Selected exactly while setTextEditMode has the style panel open.
     */
    @BindView(R.id.btn_typeface_edit)
    View btn_typeface_edit;

    //others
    @BindView(R.id.gif_view)
    SimpleGifView mGifView;
    @BindView(R.id.gif_view_layout)
    RelativeLayout gif_view_layout;
    @BindView(R.id.edit_text)
    EditText editText;
    /**
     * Last item rendered by saveOrShare; with lastSourceFile and lastTextBox it lets isSameAsLast
     * reuse that file.
     */
    private GifItem lastResultItem;

    //file
    private File sourceFile;
    /**
     * pickedFile as it was at the last render, compared by reference in isSameAsLast.
     */
    private File lastSourceFile;
    /**
     * Caption box at the last render, compared with textBox() in isSameAsLast.
     */
    private Rect lastTextBox;

    private ProgressDialog progressDialog;
    /**
     * Rebuilt on each showFaceErrorDialog; onClick dismisses whichever instance is current.
     */
    Dialog faceErrorDialog;
    /**
     * Rotation half of the shake loop; in the multi-delay case it and locationAnimator restart
     * each other.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Drives setButtonLoc along the shake path; set up in startShakeAnimation.
     */
    private ObjectAnimator locationAnimator;

    private GridLayoutManager gridLayoutManager;
    private GifDetailAdapter gifAdapter;
    private TypefaceAdapter fontAdapter;
    private ColorPickerAdapter colorAdapter;
    /**
     * Source of GIF details, recommendations, face upload and font metadata; every call is
     * observed on the main thread.
     */
    private FeedApi gifRepository;
    MaterialDialog downloadProgressDialog;
    /**
     * Kept so downloadFont can refuse a second download while one is running.
     */
    com.liulishuo.filedownloader.BaseDownloadTask fontDownloadTask;
    private InputMethodManager inputMethodManager;
    /**
     * Time of the last caption interaction; 0 means no hide timer is pending, which is how
     * setTextVisible avoids scheduling a second one.
     */
    public long lastActionTime;
    /**
     * When the keyboard closes, the layout listener reopens the style panel if this is true and
     * closes it otherwise.
     */
    private boolean pendingTextEdit = false;
    /**
     * Set by the layout listener once the visible window shrinks by more than 100dp, cleared when
     * it grows back.
     */
    private boolean keyboardVisible = false;
    /**
     * Set by edit_text's timer; the layout listener ignores layout changes while it is false.
     */
    private boolean awaitingKeyboard = false;
    /**
     * Copied from the GifItem; selects the local image list, its analytics event name and the id
     * -1 for saved results.
     */
    public boolean isLocalFile = false;
    /**
     * Black-and-white mode: sent to the server on every request, enables the brightness dialog and
     * changes how drawFace places the face.
     */
    public boolean isBlackWhite;
    /**
     * Root used by the keyboard detector to read the visible display frame.
     */
    @BindView(R.id.edit_pic_layout)
    FrameLayout editPicLayout;

    /**
     * 为1时还可以加载更多
     */
    private int moreAvailable = 1;

    /**
     * 用于判断编辑的表情是单帧还是多帧
     */
    private boolean isSingleFrame = false;

    //data & config
    private GifItem gifItem;
    /**
     * Text loaded with the current detail; handleShareAction compares the edit box with it to
     * decide whether edited text is reported.
     */
    public String originalText = "";
    /**
     * Detail being edited; its style fields are the baseline for hasTextChanged and its
     * faceJsonList drives face drawing.
     */
    private GifDetailJson currentGifDetail;
    /**
     * List shared by reference with gifAdapter; loadMoreGifDetails appends to it and notifies the
     * adapter.
     */
    private List<GifDetailJson> gifDetailList;
    /**
     * Face coordinates for the black-and-white crop; comes from the intent or from a successful
     * detectFace.
     */
    public FaceJson greyFaceJson;
    /**
     * Created in initData; used for the caption hide timer and passed to GifSaver.saveGif.
     */
    private Handler handler;
    /**
     * Photo whose face is swapped in; set from the intent or a pick, and cleared by
     * showFaceErrorDialog.
     */
    private File pickedFile;
    /**
     * Cropped face drawn onto frames; while it is non-null every save re-renders because
     * hasTextChanged returns true.
     */
    private Bitmap faceBitmap;
    /**
     * Unadjusted black-and-white face that FaceEditDialog previews while gamma and saturation are
     * tuned.
     */
    private Bitmap brightnessBitmap;
    /**
     * First frame or the still image; used as the single frame of still images, as the color
     * picker's source, and replaced by the first rendered frame after each new render.
     */
    private Bitmap editedBitmap;
    /**
     * Caption background used when btnImageColor is selected; starts white and is replaced by the
     * color picker result.
     */
    private int textBgColor;
    /**
     * Shake path; frame renders and the animation step through it by index, wrapping with modulo
     * its length.
     */
    Point[] offsetPoints = ShapePoints.getShapePoints();
    /**
     * Page size reported by the last detail response.
     */
    private int pageSize = 16;
    /**
     * Offset reported by the last response and sent as the offset for the next page.
     */
    private int pageOffset = 0;

    /**
     * Sum of the delays walked along the shake path; used as the rotation duration when fewer than
     * two delays exist.
     */
    long totalDuration;
    /**
     * Stays null until startShakeAnimation runs, so setShakeEnabled does nothing before the first
     * image is shown.
     */
    com.nineoldandroids.animation.AnimatorSet animatorSet = null;
    /**
     * Wraps the caption once so setButtonLoc can translate it on every animation step.
     */
    com.nineoldandroids.view.animation.AnimatorProxy textAnimator;

    /**
     * Raw screen coordinates of the last touch; a caption drag resets them on every move so deltas
     * are incremental, while a stretch keeps them so deltas run from the down event.
     */
    int touchDownX;
    int touchDownY;
    /**
     * Half the face bitmap's width; drawFace uses it to shift colour faces upward.
     */
    int faceOffsetX = 0;
    /**
     * Caption size captured on ACTION_DOWN; drags keep it fixed and stretches add the total delta
     * to it.
     */
    int textViewWidth;
    int textViewHeight;
    /**
     * Touch offsets recorded on ACTION_DOWN.
     */
    float touchOffsetX;
    float touchOffsetY;
    /**
     * 图片被压缩的倍数
     */
    float scaleRatio = 1.0f;


    int defaultLines = 8;

    /**
     * Starts the editor with only a GifItem, so no face photo or grey face data is passed.
     */
    public static void start(Context context, GifItem gifItem) {
        start(context, gifItem, null, null);
    }

    /**
     * file and greyFace are added only when non-null, so initData reads null for any that are
     * missing; all three values travel as Serializable extras.
     */
    public static void start(Context context, GifItem gifItem, File file, FaceJson greyFaceJson) {
        Intent intent = new Intent(context, EditPicActivity.class);
        intent.putExtra("gifItem", gifItem);
        if (file != null)
            intent.putExtra("file", file);
        if (greyFaceJson != null)
            intent.putExtra("greyFace", greyFaceJson);
        context.startActivity(intent);
    }


    /**
     * Bound views must exist before the lists are built, and the font and colour adapters must
     * exist before initData's loads call applyGifDetailStyle; the EventBus registration is undone
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both values are assigned before super.onCreate runs.
        statusBarColor = R.color.white;
        textBgColor = getResources().getColor(R.color.white);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initProgressDialog();
        bindListeners();
        initData();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag1:进入次数");
        // Counts an entry into the editor, under the local or the remote event name.
        MobclickAgent.onEvent(this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_pic;
    }

    private void initData() {
        handler = new Handler();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing GifItem is replaced by an empty one so later reads of its fields need no null
        // checks.
        gifItem = (GifItem) getIntent().getSerializableExtra("gifItem");
        if (gifItem == null) {
            gifItem = new GifItem();
        }
        isLocalFile = gifItem.isLocalFile;
        isBlackWhite = gifItem.isBlackWhite;
        sourceFile = (File) getIntent().getSerializableExtra("file");
        greyFaceJson = (FaceJson) getIntent().getSerializableExtra("greyFace");
        // A photo picked in the share panel is swapped in like one picked here (the DIY face swap passes its own).
        if (!"face".equals(gifItem.from)) pickedFile = sourceFile;
        // The brightness button appears only for black-and-white items with an existing photo and
        // face data; passing -1 for gamma and saturation gives the same plain crop detectFace
        // makes first.
        if (isBlackWhite && sourceFile != null && greyFaceJson != null && sourceFile.exists()) {
            btn_brightness.setVisibility(View.VISIBLE);
            brightnessBitmap = BitmapUtils.cropFaceShape(sourceFile, greyFaceJson, true, -1, -1);
        }
        gifRepository = new FeedApi();
        // Local mode shows the open-picture button and loads device images; remote mode opens the
        // style panel and fetches details, preferring relateurl over url.
        if (isLocalFile) {
            findViewById(R.id.btn_open_picture).setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.VISIBLE);
            loadLocalImages();
        } else {
            setTextEditMode(true);
            if (!TextUtils.isEmpty(gifItem.relateurl)) {
                loadGifDetailById(gifItem.id, gifItem.relateurl);
            } else {
                loadGifDetailById(gifItem.id, gifItem.url);
            }
        }
        // Items marked isChangeFace 0 hide the face-swap button.
        if (gifItem.isChangeFace == 0) {
            findViewById(R.id.btn_face).setVisibility(View.GONE);
        }
        // Items from the three post sources start with the image-colour background selected; any
        // other source starts with no background.
        if ("post_fav_img".equalsIgnoreCase(gifItem.from) || "post_detail_img".equalsIgnoreCase(gifItem.from) || "post_img".equalsIgnoreCase(gifItem.from)) {
            btn_image_color(btnImageColor);
        } else {
            btnNoColor.setSelected(true);
        }
    }

    /**
     * 精彩推荐 和 编辑页面的获取
     */
    private void loadGifDetailById(final int id, final String url) {
        // Errors are only printed, so a failed load leaves the placeholder and an empty list.
        gifRepository.getGifDetail(id, url, isBlackWhite ? 1 : 0, gifItem.from).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<GifDetailListJson>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(GifDetailListJson gifDetailListJson) {
                // Only a non-empty response replaces the list and paging state; initGifList still
                // runs when an earlier list exists.
                if (gifDetailListJson != null && gifDetailListJson.recGifDetailJson != null && gifDetailListJson.recGifDetailJson.size() > 0) {
                    gifDetailList = gifDetailListJson.recGifDetailJson;
                    pageOffset = gifDetailListJson.offset;
                    pageSize = gifDetailListJson.count;
                    moreAvailable = gifDetailListJson.more;

                    // For id -1 a blank detail is inserted at the top and edited; otherwise the
                    // first returned detail is the current one.
                    if (gifItem != null && gifItem.id == -1) {
                        currentGifDetail = new GifDetailJson();
                        gifDetailList.add(0, currentGifDetail);
                    } else {
                        currentGifDetail = gifDetailList.get(0);
                    }
                    // A file URL marks a previously rendered result, so its saved style is copied
                    // into the detail and editing resumes with the same text, size, colour, font,
                    // outline and shake.
                    if (gifItem != null && gifItem.url != null && gifItem.url.startsWith("file://")) {
                        currentGifDetail.url = (!TextUtils.isEmpty(gifItem.relateurl) ? gifItem.relateurl : gifItem.url);
                        currentGifDetail.id = gifItem.relateId;
                        currentGifDetail.swap = gifItem.isChangeFace;
                        currentGifDetail.text = gifItem.text;
                        currentGifDetail.textsize = gifItem.textsize;
                        currentGifDetail.color = gifItem.color;
                        currentGifDetail.mGravity = gifItem.mGravity;
                        currentGifDetail.typeFace = gifItem.typeFace;
                        currentGifDetail.border = gifItem.border;
                        currentGifDetail.shake = gifItem.shake;
                    }
                    // Style is applied before display so layoutGifView sees the restored settings.
                    applyGifDetailStyle();
                    showGif(true, currentGifDetail.url);
                }
                if (gifDetailList != null) {
                    initGifList();
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Lets the display listener lay out and build the animation once per showGif call; later
     * displayImage calls, such as regenerateFace's preview, reuse the listener without re-laying
     * out.
     */
    private boolean needsRedraw = true;

    /**
     * restoreText true loads the detail's text into the edit box, which the text watcher copies to
     * the caption, and records it as originalText; false keeps the current caption when switching
     * images.
     */
    private void showGif(final boolean restoreText, final String gifUrl) throws OutOfMemoryError {
        needsRedraw = true;
        if (restoreText) {
            editText.setText(currentGifDetail.text);
            originalText = currentGifDetail.text;
        }
        DisplayOptions options = new DisplayOptions();
        options.setDecodeGifImage(true).setLoadingImage(R.drawable.placeholder_image).setErrorImage(R.drawable.placeholder_image);
        mGifView.setOptions(options);
        mGifView.setDisplayListener(new me.xiaopan.sketch.request.DisplayListener() {
            @Override
            public void onCompleted(Drawable drawable, ImageFrom imageFrom, me.xiaopan.sketch.drawable.ImageAttrs loadingResult) {
                if (needsRedraw) {
                    // A still image keeps six 100ms delays so its shake path still has six steps,
                    // which also selects the chained animation in startShakeAnimation.
                    int[] delays = new int[]{100, 100, 100, 100, 100, 100};
                    if (drawable instanceof me.xiaopan.sketch.drawable.SketchBitmapDrawable) {
                        editedBitmap = ((me.xiaopan.sketch.drawable.SketchBitmapDrawable) drawable).getBitmap();
                        isSingleFrame = true;
                    }
                    if (drawable instanceof SketchGifDrawableImpl) {
                        SketchGifDrawableImpl gifDrawable = (SketchGifDrawableImpl) (drawable);
                        // Frame 0 becomes editedBitmap for the color picker and single-frame
                        // saves.
                        editedBitmap = gifDrawable.seekToFrameAndGet(0);
                        if (gifDrawable.getNumberOfFrames() == 1) {
                            isSingleFrame = true;
                        } else {
                            // A multi-frame GIF supplies its own per-frame delays, which set the
                            // shake path length and totalDuration.
                            delays = new int[gifDrawable.getNumberOfFrames()];
                            for (int i = 0; i < gifDrawable.getNumberOfFrames(); i++) {
                                delays[i] = gifDrawable.getFrameDuration(i);
                            }
                            isSingleFrame = false;
                        }
                    }
                    layoutGifView(loadingResult, restoreText);
                    startShakeAnimation(delays);
                    needsRedraw = false;
                }
            }

            @Override
            public void onCanceled(me.xiaopan.sketch.request.CancelCause request) {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onError(ErrorCause failedCause) {

            }
        });
        mGifView.displayImage(gifUrl);
    }

    /**
     * Fits the image's longer side to 209dp and records scaleRatio as image pixels per view pixel;
     * for example, if 209dp is 418px, an 836x418 image is shown at 418x209 with scaleRatio 2.0.
     */
    private void layoutGifView(me.xiaopan.sketch.drawable.ImageAttrs loadingResult, final boolean layoutText) {
        int layoutWidth, layoutHeight;
        if (loadingResult.getWidth() > loadingResult.getHeight()) {
            layoutWidth = DisplayUtils.dpToPx(209);
            layoutHeight = layoutWidth * loadingResult.getHeight() / loadingResult.getWidth();
            scaleRatio = (float) loadingResult.getWidth() / layoutWidth;
        } else {
            layoutHeight = DisplayUtils.dpToPx(209);
            layoutWidth = layoutHeight * loadingResult.getWidth() / loadingResult.getHeight();
            scaleRatio = (float) loadingResult.getHeight() / layoutHeight;
        }
        // scaleRatio is only 0 when the image has zero width or height; 1 keeps later divisions by
        // it defined.
        if (scaleRatio == 0) scaleRatio = 1;
        // The frame is 20dp larger than the image, leaving room at the right and bottom for the
        // stretch handle; the image is centred on screen width and within the 209dp band below an
        // 8dp gap.
        RelativeLayout.LayoutParams parentLayoutParam = (RelativeLayout.LayoutParams) gif_view_layout.getLayoutParams();
        parentLayoutParam.width = layoutWidth + DisplayUtils.dpToPx(20);
        parentLayoutParam.height = layoutHeight + DisplayUtils.dpToPx(20);
        parentLayoutParam.leftMargin = (DisplayUtils.getScreenWidth() - layoutWidth) / 2;
        parentLayoutParam.topMargin = (DisplayUtils.dpToPx(209) - layoutHeight) / 2 + DisplayUtils.dpToPx(8);
        gif_view_layout.setLayoutParams(parentLayoutParam);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGifView.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutHeight;
        layoutParams.rightMargin = DisplayUtils.dpToPx(20);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(20);
        mGifView.setLayoutParams(layoutParams);

        LogUtils.logVerbose("layoutParams " + layoutWidth + "," + layoutHeight);

        // A face saved with a collected item is reloaded only when no new photo was picked.
        if (!TextUtils.isEmpty(gifItem.facePath) && pickedFile == null) {
            if (new File(gifItem.facePath).exists())
                faceBitmap = BitmapUtils.decodeBitmap(gifItem.facePath);
        }
        // An existing face is drawn straight away; a photo without a face is uploaded for
        // detection first.
        if (faceBitmap != null) {
            faceOffsetX = (faceBitmap.getWidth() / 2);
            regenerateFace(faceBitmap);
        } else if (pickedFile != null) {
            detectFace(pickedFile);
        }
        // Text layout only happens on the first display while the caption is still invisible; an
        // empty caption gets a 60dp-high box 40dp narrower than the image, but never narrower than
        // 40dp.
        if (layoutText && autofitTextView.getVisibility() == View.INVISIBLE) {
            if (TextUtils.isEmpty(currentGifDetail.text)) {
                RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
                textLayoutParams.width = layoutWidth - DisplayUtils.dpToPx(40);
                if (textLayoutParams.width < DisplayUtils.dpToPx(40)) {
                    textLayoutParams.width = DisplayUtils.dpToPx(40);
                }
                textLayoutParams.height = DisplayUtils.dpToPx(60);
                autofitTextView.setLayoutParams(textLayoutParams);
            }
            // Stored sizes are in image pixels, so after applying the stored size the resulting
            // pixel size is divided by scaleRatio to get view pixels.
            if (currentGifDetail.textsize > 0) {
                autofitTextView.setTextSize(currentGifDetail.textsize);
                autofitTextView.setTextSize(autofitTextView.getTextSize() / scaleRatio);
            }
        }
        // When the image is switched without restoring text and the item has no source, the
        // caption is re-placed by gravity at once.
        if (!layoutText && gifItem.from == null) {
            positionTextView(layoutText);
        }
        // Posted so positionTextView reads the caption's size after the pending layout pass
        // instead of stale values.
        autofitTextView.post(new Runnable() {
            @Override
            public void run() {
                if (layoutText) {
                    positionTextView(layoutText);
                    if (!isLocalFile) {
                        showTextFrame();
                    }
                }
                autofitTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Also builds the font and colour lists, which is why onCreate runs it before initData.
     */
    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在制作表情");
        initTypefaceAndColorLists();
    }

    /**
     * The stretch handle and the caption share onTouch; the text watcher mirrors typing into the
     * caption.
     */
    private void bindListeners() {
        iconStretch.setOnTouchListener(this);
        autofitTextView.setOnTouchListener(this);
        editText.addTextChangedListener(textWatcher);
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard detection: when the root view is more than 100dp taller than the
                // visible frame, the keyboard is taken as shown, for example a 1920px root with
                // the visible frame ending at 1100px.
                if (awaitingKeyboard) {
                    Rect r = new Rect();
                    editPicLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = editPicLayout.getRootView().getHeight();
                    int heightDiff = screenHeight - r.bottom;
                    if (heightDiff > DisplayUtils.dpToPx(100)) {
                        editText.setFocusable(true);
                        editText.setFocusableInTouchMode(true);
                        editText.requestFocus();
                        keyboardVisible = true;
                    } else if (keyboardVisible) {
                        if (pendingTextEdit) {
                            setTextEditMode(true);
                        } else {
                            setTextEditMode(false);
                        }
                        bottom_layout.setVisibility(View.VISIBLE);
                        editText.setFocusable(false);
                        editText.setFocusableInTouchMode(false);
                        keyboardVisible = false;
                        awaitingKeyboard = false;
                    }
                }
            }
        });
    }

    /**
     * The path visits the first min(delay count, point count) shake points and totalDuration sums
     * the matching delays; six 100ms delays with at least six points give six steps and 600ms.
     */
    private void startShakeAnimation(int[] shakeDelays) {
        totalDuration = 0;
        try {
            cn.galbelor.gifgif.ui.anim.AnimatorPath path = new cn.galbelor.gifgif.ui.anim.AnimatorPath();
            path.moveTo(offsetPoints[0].x, offsetPoints[0].y);
            int delayLength = shakeDelays.length;
            int size = Math.min(delayLength, offsetPoints.length);
            for (int i = 0; i < size; i++) {
                int delay = shakeDelays[i];
                path.lineTo(offsetPoints[i % offsetPoints.length].x, offsetPoints[i % offsetPoints.length].y);
                totalDuration += delay;
            }
            // Only the first build reads the detail's shake flag into the button and wraps the
            // caption; later images keep the user's current shake choice.
            if (animatorSet == null) {
                if (currentGifDetail.shake == 1) {
                    btn_text_shake.setSelected(true);
                } else {
                    btn_text_shake.setSelected(false);
                }
                textAnimator = com.nineoldandroids.view.animation.AnimatorProxy.wrap(autofitTextView);
            }
            // The "buttonLoc" property name makes the animator call setButtonLoc with each
            // interpolated PathPoint.
            locationAnimator = ObjectAnimator.ofObject(this, "buttonLoc", new cn.galbelor.gifgif.ui.anim.PathEvaluator(), path.getPoints().toArray());
            locationAnimator.setRepeatCount(1);
            locationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            rotationAnimator = ObjectAnimator.ofFloat(autofitTextView, "rotation", new float[]{0, 1, -1});
            rotationAnimator.setRepeatCount(1);
            rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);

            // Rotation pivots on the caption's centre at its current size.
            com.nineoldandroids.view.ViewHelper.setPivotX(autofitTextView, autofitTextView.getWidth() / 2.0f);
            com.nineoldandroids.view.ViewHelper.setPivotY(autofitTextView, autofitTextView.getHeight() / 2.0f);

            animatorSet = new com.nineoldandroids.animation.AnimatorSet();
            // With two or more delays, a 200ms rotation and a 400ms path movement start each other
            // on end while shake stays selected, forming a loop; the set only starts the rotation.
            if (delayLength >= 2) {
                rotationAnimator.setDuration(200);
                locationAnimator.setDuration(400);
                rotationAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        if (btn_text_shake.isSelected())
                            locationAnimator.start();
                    }

                });
                locationAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        if (btn_text_shake.isSelected())
                            rotationAnimator.start();
                    }

                });
                animatorSet.play(rotationAnimator);
            } else {
                // With fewer than two delays there is no path loop, only a rotation repeating
                // forever over totalDuration.
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                rotationAnimator.setDuration(totalDuration);
                animatorSet.play(rotationAnimator);
            }
            // Starts or stops the new set to match the shake button.
            setShakeEnabled(btn_text_shake.isSelected());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Font slot 0 is the system default and slots 1 to 4 load from the font directory; a slot that
     * stays null means its font is not downloaded, so a tap on it offers a download.
     */
    private void initTypefaceAndColorLists() {
        // 0: 横向
        gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recycler_typeface.setLayoutManager(gridLayoutManager);
        recycler_typeface.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(7),
                DisplayUtils.dpToPx(7),
                DisplayUtils.dpToPx(7),
                DisplayUtils.dpToPx(7)));
        fontAdapter = new TypefaceAdapter(this);
        fontAdapter.typefaces[0] = Typeface.DEFAULT;
        //加载本地字体
        loadFontFile(1);
        loadFontFile(2);
        loadFontFile(3);
        loadFontFile(4);
        recycler_typeface.setAdapter(fontAdapter);
        fontAdapter.setListener(new TypefaceAdapter.OnTypefaceClickListener() {
            @Override
            public void onTypefaceClick(View view) {
                int index = recycler_typeface.getChildAdapterPosition(view);
                // A tap on a loaded font selects it; a tap on an empty slot asks to download that
                // index.
                if (index >= 0 && index < fontAdapter.typefaces.length) {
                    Typeface selectedFont = fontAdapter.typefaces[index];
                    if (selectedFont != null) {
                        fontAdapter.selectedIndex = index;
                        fontAdapter.notifyDataSetChanged();
                        autofitTextView.setTypeface(selectedFont);
                    } else {
                        confirmDownloadFont(index);
                    }
                }
            }

            @Override
            public void onTypefaceLongClick(View view) {

            }
        });

        //init color adapter
        gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recycler_color.setLayoutManager(gridLayoutManager);
        recycler_color.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(8)));
        colorAdapter = new ColorPickerAdapter(this);
        recycler_color.setAdapter(colorAdapter);
        colorAdapter.setListener(new ColorPickerAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(View view) {
                // The tapped position indexes the parallel text and outline colour arrays.
                int index = recycler_color.getChildAdapterPosition(view);
                colorAdapter.selectedIndex = index;
                colorAdapter.notifyDataSetChanged();
                autofitTextView.setTextColors(colorAdapter.textColors[index], colorAdapter.outlineColors[index]);
            }

            @Override
            public void onColorLongClick(View view) {

            }
        });

        // The style panel is measured without constraints and bottom_layout takes its height, so
        // both bottom views occupy the same space.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        dialog_text_edit.measure(widthSpec, heightSpec);

        int measuredHeight = dialog_text_edit.getMeasuredHeight();

        ViewGroup.LayoutParams linearParams = bottom_layout.getLayoutParams();
        linearParams.height = measuredHeight;
        bottom_layout.setLayoutParams(linearParams);
    }

    /**
     * Details store 1-based font and colour numbers; the index must be above 0, so stored values 0
     * and 1 leave the adapters' current selection. For example typeFace 3 selects slot 2, falling
     * back to the default face if that font is not downloaded while still marking slot 2 selected.
     */
    private void applyGifDetailStyle() {
        //typeface
        int matchFontIndex = currentGifDetail.typeFace - 1;
        if (matchFontIndex < fontAdapter.typefaces.length && matchFontIndex > 0) {
            fontAdapter.selectedIndex = matchFontIndex;
            fontAdapter.notifyDataSetChanged();
            Typeface font = fontAdapter.typefaces[matchFontIndex];
            if (font == null) font = fontAdapter.typefaces[0];
            autofitTextView.setTypeface(font);

        }
        //color
        int matchIndex = currentGifDetail.color - 1;
        if (matchIndex < colorAdapter.textColors.length && matchIndex > 0) {
            colorAdapter.selectedIndex = matchIndex;
            colorAdapter.notifyDataSetChanged();
            autofitTextView.setTextColors(colorAdapter.textColors[matchIndex],
                    colorAdapter.outlineColors[matchIndex]);
        }
        // border 1 turns the outline on; any other value turns it off.
        if (currentGifDetail.border == 1) {
            btnTextOutline.setSelected(true);
            setOutlineEnabled(true);
        } else {
            btnTextOutline.setSelected(false);
            setOutlineEnabled(false);
        }
    }

    /**
     * Index n (1 to 4) reads fontFiles[n - 1] into slot n; a file that cannot be loaded throws,
     * the exception is printed and the slot keeps its previous value.
     */
    public void loadFontFile(int matchFontIndex) {
        if (matchFontIndex < 1 || matchFontIndex > 4) {
            return;
        }
        try {
            String fontPath = SharedHolder.getStorageHelper().getFontDir() + TypefaceAdapter.fontFiles[matchFontIndex - 1];
            File typefaceFile = new File(fontPath);
            if (matchFontIndex == 1) {
                fontAdapter.typefaces[1] = Typeface.createFromFile(typefaceFile);
            } else if (matchFontIndex == 2) {
                fontAdapter.typefaces[2] = Typeface.createFromFile(typefaceFile);
            } else if (matchFontIndex == 3) {
                fontAdapter.typefaces[3] = Typeface.createFromFile(typefaceFile);
            } else if (matchFontIndex == 4) {
                fontAdapter.typefaces[4] = Typeface.createFromFile(typefaceFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //底部表情列表
    public void initGifList() {
        // 1: 纵向
        gridLayoutManager = new WrapContentGridLayoutManager(this, 4, WrapContentGridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(gridLayoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(10)));
        gifAdapter = new GifDetailAdapter(this, gifDetailList);
        // Local lists are loaded by the adapter's alternate image loader.
        gifAdapter.useGlide = isLocalFile;
        recyclerview.setAdapter(gifAdapter);

        gifAdapter.setListener(new GifDetailAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(View view) {
                int index = recyclerview.getChildAdapterPosition(view);
                //点击的是当前表情时不重复加载
                if (gifDetailList.indexOf(currentGifDetail) == index) {
                    return;
                }
                // Positions beyond the list are ignored.
                if (index < gifDetailList.size()) {
                    currentGifDetail = gifDetailList.get(index);
                    showGif(false, currentGifDetail.url);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tag", "tag7:协同推荐表情切换次数");
                    MobclickAgent.onEvent(EditPicActivity.this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
                }
            }

            @Override
            public void onGifLongClick(View view) {
            }
        });
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0: 停止滚动
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // When scrolling stops within 3 items of the end on a remote item, more results
                // are fetched while moreAvailable is 1. Otherwise "no more" is shown only once.
                if ((lastVisiblePosition + 3) >= gridLayoutManager.getItemCount() && !isLocalFile) {
                    if (moreAvailable == 1) {
                        loadMoreGifDetails(pageSize, pageOffset);
                    } else {
                        if (!noMoreToastShown) {
                            ToastUtils.show("没有更多了");
                            noMoreToastShown = true;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracked on every scroll so the idle check knows how close the user is to the
                // end.
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Makes the no-more toast appear once per screen.
     */
    private boolean noMoreToastShown;
    private int lastVisiblePosition;

    /**
     * The request uses the offset from the last response; a non-empty page updates paging state
     * and is appended, and the insert position assumes the adapter count equals the list size,
     * e.g. 24 items after adding 8 new ones notifies positions 16 to 23.
     */
    private void loadMoreGifDetails(int count, int offset) {
        gifRepository.getRecommendGifs(gifItem.id, gifItem.isChangeFace, offset, isBlackWhite ? 1 : 0).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<GifDetailListJson>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Failures are shown only when the network is unavailable.
                if (!NetworkUtils.isNetworkAvailable(EditPicActivity.this)) {
                    ToastUtils.show("网络不可用");
                }
            }

            @Override
            public void onNext(GifDetailListJson gifDetailListJson) {
                if (gifDetailListJson != null && gifDetailListJson.recGifDetailJson != null && gifDetailListJson.recGifDetailJson.size() > 0) {
                    pageOffset = gifDetailListJson.offset;
                    pageSize = gifDetailListJson.count;
                    moreAvailable = gifDetailListJson.more;
                    gifDetailList.addAll(gifDetailListJson.recGifDetailJson);
                    gifAdapter.notifyItemRangeInserted(gifAdapter.getItemCount() - gifDetailListJson.recGifDetailJson.size(), gifDetailListJson.recGifDetailJson.size());
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Handles the two buttons of the dialog built in showFaceErrorDialog; "open again" dismisses
     * it and re-opens the face picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open_picture_again:
                faceErrorDialog.dismiss();
                btn_face(v);
            case R.id.btn_close:
                faceErrorDialog.dismiss();
                break;
        }
    }

    /**
     * Leaves the editor and counts a back tap.
     */
    @OnClick(R.id.header_back)
    public void header_back(View v) {
        finish();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag6:返回点击次数");
        MobclickAgent.onEvent(this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
    }

    /**
     * Hides the keyboard before toggling so the layout listener sees the change.
     */
    @OnClick(R.id.btn_typeface_edit)
    public void btn_typeface_edit(View v) {
        DeviceIdProvider.hideSoftInput(this);
        toggleTextEdit();
    }

    @OnClick(R.id.button_delete)
    public void button_delete(View v) {
        editText.setText("");
    }

    /**
     * The result returns to onActivityResult under request code 188.
     */
    @OnClick(R.id.btn_face)
    public void btn_face(View v) {
        pickPicture(188);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag5:换脸点击次数");
        MobclickAgent.onEvent(this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
    }

    /**
     * Action codes for handleShareAction: 0 collects, 3 downloads, 2 and 1 share; only the share
     * buttons show progress while rendering.
     */
    @OnClick(R.id.header_collect)
    public void header_collect(View v) {
        saveOrShare(0, false);
    }

    @OnClick(R.id.header_download)
    public void header_download(View v) {
        saveOrShare(3, false);
    }

    @OnClick(R.id.header_share_qq)
    public void header_share_qq(View v) {
        saveOrShare(2, true);
    }

    @OnClick(R.id.header_share_weixin)
    public void header_share_weixin(View v) {
        saveOrShare(1, true);
    }

    /**
     * Ignored while the edit box already has focus; hides the bottom area and the panel, keeps the
     * edit box unfocusable until the layout listener sees the keyboard, and opens the keyboard
     * from a Timer task scheduled at once, which also sets awaitingKeyboard.
     */
    @OnClick(R.id.edit_text)
    public void edit_text(View v) {
        if (editText.isFocused() || recyclerview == null) {
            return;
        }
        bottom_layout.setVisibility(View.GONE);
        setTextEditMode(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                awaitingKeyboard = true;
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
        EventTracker.trackEvent("tag2:编辑框点击次数", EditPicActivity.this.isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
        showTextFrame();
    }

    /**
     * A tap on the image cancels any pending panel reopen, closes the panel unless the keyboard is
     * up (the listener then handles it), and hides the caption frame.
     */
    @OnClick(R.id.gif_view_layout)
    public void layout_gif_show(View v) {
        pendingTextEdit = false;
        if (!keyboardVisible) {
            setTextEditMode(false);
        }
        DeviceIdProvider.hideSoftInput(this);
        EventTracker.trackEvent("tag3:字体按钮点击次数", EditPicActivity.this.isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
        setTextVisible(false);
    }

    /**
     * Paint colour 0 draws no caption background.
     */
    @OnClick(R.id.btn_no_color)
    public void btn_no_color(View v) {
        v.setSelected(true);
        btnImageColor.setSelected(false);
        autofitTextView.setPaintColor(0);
        EventTracker.trackEvent("tag18:背景点击次数", EditPicActivity.this.isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
    }

    /**
     * Uses textBgColor, white until the color picker supplies another colour.
     */
    @OnClick(R.id.btn_image_color)
    public void btn_image_color(View v) {
        v.setSelected(true);
        btnNoColor.setSelected(false);
        autofitTextView.setPaintColor(textBgColor);
        EventTracker.trackEvent("tag18:背景点击次数", EditPicActivity.this.isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");

    }

    /**
     * Writes the current still or first frame to a timestamped file and passes the caption's
     * geometry as fractions of the image view size, so the picker can redraw it at its own scale;
     * for example a 50px left margin on a 400px-wide view gives leftRatio 0.125. Nothing happens
     * before an image is shown.
     */
    @OnClick(R.id.btn_image_color_bg)
    public void btn_image_color_enter(View v) {
        if (editedBitmap != null) {
            File colorFile = new File(SharedHolder.getStorageHelper().getImageDir() + System.currentTimeMillis() + "color" + ".jpg");
            BitmapUtils.saveAsPng(editedBitmap, colorFile);
            ColorPickerActivity.TextStyle textStyle = new ColorPickerActivity.TextStyle();
            textStyle.strokeColor = autofitTextView.getPaint().getColor();
            textStyle.strokeWidth = autofitTextView.outlineView.getPaint().getColor();
            textStyle.textSize = autofitTextView.getTextSize() / mGifView.getWidth();
            textStyle.text = autofitTextView.getText().toString();
            RelativeLayout.LayoutParams parentLayoutParam = (RelativeLayout.LayoutParams) mGifView.getLayoutParams();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
            textStyle.leftRatio = (float) layoutParams.leftMargin / mGifView.getWidth();
            textStyle.topRatio = (float) layoutParams.topMargin / mGifView.getHeight();
            textStyle.fontIndex = fontAdapter.selectedIndex;
            textStyle.widthRatio = (float) layoutParams.width / mGifView.getWidth();
            textStyle.heightRatio = (float) layoutParams.height / mGifView.getHeight();
            ColorPickerActivity.start(this, colorFile.getPath(), textStyle, REQUEST_COLOR_PICK);
            EventTracker.trackEvent("tag19:取色笔点击次数", EditPicActivity.this.isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
        }
    }

    /**
     * Toggles the outline and redraws the caption.
     */
    @OnClick(R.id.btn_text_outline)
    public void btn_text_outline(View v) {
        v.setSelected(!v.isSelected());
        setOutlineEnabled(v.isSelected());
    }

    /**
     * The flag is stored on the caption and the animation set is started or ended to match.
     */
    @OnClick(R.id.btn_text_shake)
    public void btn_text_shake(View v) {
        v.setSelected(!v.isSelected());
        autofitTextView.shakeEnabled = v.isSelected();
        setShakeEnabled(v.isSelected());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag12:文字抖动点击次数");
        MobclickAgent.onEvent(this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
    }

    /**
     * Each adjustment re-crops the stored photo with the new gamma and saturation and rebuilds the
     * face preview; the click is counted even when no dialog can be shown.
     */
    @OnClick(R.id.btn_brightness)
    public void btn_brightness(View v) {
        if (brightnessBitmap != null && greyFaceJson != null && sourceFile != null) {
            final FaceEditDialog faceEditDialog = new FaceEditDialog(this, brightnessBitmap, new FaceEditDialog.AdjustListener() {
                @Override
                public void onAdjust(float gamma, float saturation) {
                    faceBitmap = BitmapUtils.cropFaceShape(sourceFile, greyFaceJson, true, gamma, saturation);
                    if (faceBitmap != null) {
                        faceOffsetX = (faceBitmap.getWidth() / 2);
                        regenerateFace(faceBitmap);
                    }
                }
            });
            faceEditDialog.show();
        }
        EventTracker.trackEvent("tag2:编辑页面的点击", "gg_event_bright_btn");
    }


    /**
     * Outline drawing is a caption flag, so only an invalidate is needed.
     */
    private void setOutlineEnabled(boolean outlineEnable) {
        autofitTextView.drawOutline = outlineEnable;
        autofitTextView.invalidate();
    }

    /**
     * Does nothing until startShakeAnimation has built the set; end() jumps the set to its end
     * state.
     */
    private void setShakeEnabled(boolean shakeEnable) {
        if (offsetPoints != null && animatorSet != null) {
            if (!shakeEnable) {
                if (animatorSet != null) {
                    animatorSet.end();
                }
            } else {
                animatorSet.start();
            }
        }
    }

    /**
     * "buttonLoc" 属性动画的回调, 移动文字
     */
    public void setButtonLoc(cn.galbelor.gifgif.ui.anim.PathPoint point) {
        // Point values are view-pixel offsets from the caption's laid-out position; drawTextFrame
        // applies the same offsetPoints scaled by scaleRatio, so the saved shake matches the
        // preview.
        textAnimator.setTranslationX(point.mX);
        textAnimator.setTranslationY(point.mY);
    }

    /**
     * Opens a single-choice gallery of images, GIFs included, in three columns; the chosen path
     * comes back in onActivityResult under requestCode.
     */
    public void pickPicture(int requestCode) {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).imageSpanCount(3).isGif(true)
                .maxSelectNum(1).forResult(requestCode);
    }

    /**
     * Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188: {
                    // Takes the first chosen path; with no usable path pickedFile keeps its
                    // previous value, and detection runs on that value if it is non-null.
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        String path = selectList.get(0).getPath();
                        if (!TextUtils.isEmpty(path)) {
                            pickedFile = new File(path);
                        }
                    }
                    if (pickedFile != null) {
                        showProgress(true);
                        detectFace(pickedFile);
                    }
                    hasPendingCrop();
                    break;
                }
                case REQUEST_PICK_PICTURE: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList != null && selectList.size() > 0) {
                        String path = selectList.get(0).getPath();
                        if (!TextUtils.isEmpty(path)) {
                            // A new base image keeps the current caption because the text is not
                            // restored.
                            showGif(false, "file://" + path);
                        }
                    }
                    hasPendingCrop();
                    break;
                }
                case REQUEST_COLOR_PICK:
                    // A missing extra gives 0; the picked colour becomes the caption background
                    // and the image-colour button is selected.
                    textBgColor = data.getIntExtra("color", 0);
                    btnImageColorBg.setBackgroundColor(textBgColor);
                    btnImageColor.setBackgroundResource(R.drawable.selector_edit_text_color_white_bj2);
                    autofitTextView.setPaintColor(textBgColor);
                    autofitTextView.requestLayout();
                    autofitTextView.invalidate();
                    btnImageColor.setSelected(true);
                    btnNoColor.setSelected(false);
                    EventTracker.trackEvent("tag20:取色完成次数", isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传图片进行人脸检测
     *
     * @param file 选中的图片
     */
    private void detectFace(final File file) {
        // The photo is compressed into the upload directory and sourceFile is replaced with that
        // copy, so later brightness re-crops use the same image the server saw.
        sourceFile = BitmapUtils.compressImageFile(this, file, SharedHolder.getStorageHelper().getUploadDir());
        gifRepository.uploadFace(sourceFile, isBlackWhite ? 1 : 0).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<FaceJson>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showProgress(false);
                // An HTTP error means the server rejected the photo and gets the face error
                // dialog; other failures get a network toast.
                if (e instanceof HttpException) {
                    showFaceErrorDialog();
                } else if (!NetworkUtils.isNetworkAvailable(EditPicActivity.this)) {
                    ToastUtils.show("网络不可用");
                } else {
                    ToastUtils.show("网络不给力，请稍后重试");
                }
            }

            @Override
            public void onNext(final FaceJson faceJson) {
                // The progress shown for the upload ends here; drawing the face shows its own.
                showProgress(false);
                if (faceJson.mCoordinateList != null && faceJson.mCoordinateList.size() > 0) {
                    //保存剪切好的脸
                    faceBitmap = BitmapUtils.cropFaceShape(sourceFile, faceJson, isBlackWhite, -1, -1);
                    if (faceBitmap != null) {
                        // In black-and-white mode the crop becomes the brightness base and the
                        // adjust dialog opens; the preview is rebuilt only when the dialog reports
                        // an adjustment. Colour faces are drawn straight away.
                        if (isBlackWhite) {
                            brightnessBitmap = faceBitmap;
                            greyFaceJson = faceJson;
                            btn_brightness.setVisibility(View.VISIBLE);
                            final FaceEditDialog faceEditDialog = new FaceEditDialog(EditPicActivity.this, faceBitmap, new FaceEditDialog.AdjustListener() {
                                @Override
                                public void onAdjust(float gamma, float saturation) {
                                    faceBitmap = BitmapUtils.cropFaceShape(sourceFile, faceJson, true, gamma, saturation);
                                    if (faceBitmap != null) {
                                        faceOffsetX = (faceBitmap.getWidth() / 2);
                                        regenerateFace(faceBitmap);
                                    }
                                }
                            });
                            faceEditDialog.show();
                        } else {
                            faceOffsetX = (faceBitmap.getWidth() / 2);
                            regenerateFace(faceBitmap);
                        }
                    } else {
                        showFaceErrorDialog();
                    }
                } else {
                    showFaceErrorDialog();
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }


    /**
     * 收集当前表情的帧和每帧的延时:
     * 静态表情只取一帧, 动态表情取出所有帧
     *
     * @param frames 帧
     * @param delays 每帧的延时
     * @throws OutOfMemoryError
     */
    private void collectFrames(ArrayList<Bitmap> frames, ArrayList<Integer> delays) throws OutOfMemoryError {
        // A still image yields one frame with a 100ms delay; otherwise every GIF frame is decoded
        // in order with its delay, and an exception ends collection early after requesting a gc.
        // When neither case applies, both lists stay empty.
        if (editedBitmap != null && isSingleFrame) {
            frames.add(editedBitmap);
            delays.add(100);
        } else if (mGifView.getDrawable() != null && mGifView.getDrawable() instanceof SketchGifDrawableImpl) {
            try {
                SketchGifDrawableImpl gifDrawable = (SketchGifDrawableImpl) (mGifView.getDrawable());
                for (int i = 0; i < gifDrawable.getNumberOfFrames(); i++) {
                    delays.add(gifDrawable.getFrameDuration(i));
                    frames.add(gifDrawable.seekToFrameAndGet(i));
                }
            } catch (Exception e) {
                System.gc();
                e.printStackTrace();
            }
        }
    }

    /**
     * Three outcomes: nothing changed, so the original item is used; the same edit as the last
     * render, so that result is reused; or a full re-render. Only the last pays for drawing and
     * encoding.
     */
    private void saveOrShare(final int action, boolean needShowProgress) throws OutOfMemoryError {
        //未编辑文字
        if (!hasTextChanged()) {
            handleShareAction(gifItem, action, this.editedBitmap, isSingleFrame ? 1 : 0);
        } else if (isSameAsLast(lastResultItem)) {
            //与上次生成的结果相同
            handleShareAction(lastResultItem, action, this.editedBitmap, isSingleFrame ? 1 : 0);
        } else {//编辑过

            if (!progressDialog.isShowing() && needShowProgress) {
                showProgress(true);
            }
            // The caption's size is kept so it can be restored after rendering.
            float fontSize = autofitTextView.getPaint().getTextSize();
            final ArrayList<Bitmap> frames = new ArrayList<>();
            /**
             * 保持原来的图片是单帧多帧，将其放入一个集合
             */
            final ArrayList<Bitmap> encodedFrames = new ArrayList<>();
            final ArrayList<Integer> delays = new ArrayList<>();
            // Hides the dashed frame and handle before the caption bitmap is drawn.
            setTextVisible(false);
            Bitmap textBitmap = autofitTextView.createTextBitmap(scaleRatio);
            int offsetPointIndex = 0;

            collectFrames(frames, delays);

            // For the duration of frame drawing the caption size is raised to image pixels; it is
            // restored to fontSize after the loops.
            autofitTextView.setTextSize(autofitTextView.getPaint().getTextSize() * scaleRatio);
            Camera camera = new Camera();
            // A still image with shake and non-empty text becomes six frames, all built on the
            // same base frame, each with the base delay.
            if (frames.size() == 1 && btn_text_shake.isSelected() && !TextUtils.isEmpty(autofitTextView.getText())) {//单帧且开启了抖动时, 生成6帧
                Bitmap frame = frames.get(0);
                int frameDelay = delays.get(0);
                int frameTime = 0;
                // The shake point advances whenever accumulated delay reaches 100ms; with a 100ms
                // base delay the six frames use points 0 through 5.
                for (int j = 0; j < 6; j++) {
                    encodedFrames.add(drawTextFrame(frame, textBitmap,
                            offsetPoints[offsetPointIndex % offsetPoints.length].x, offsetPoints[offsetPointIndex % offsetPoints.length].y, offsetPointIndex, faceBitmap, 0, faceOffsetX, camera));
                    delays.add(frameDelay);
                    frameTime += frameDelay;
                    if (frameTime >= 100) {
                        frameTime = 0;
                        offsetPointIndex++;
                    }
                }
            } else {//正常输出图片delays
                // Each frame keeps its own delay; with 40ms frames the running sum is 40, 80, 120,
                // so the point index advances after the third frame.
                int delaySum = 0;
                for (int i = 0; i < frames.size(); i++) {
                    int delay = delays.get(i);
                    encodedFrames.add(drawTextFrame(frames.get(i), textBitmap,
                            offsetPoints[offsetPointIndex % offsetPoints.length].x, offsetPoints[offsetPointIndex % offsetPoints.length].y, offsetPointIndex, faceBitmap, i, faceOffsetX, camera));
                    delaySum += delay;
                    if (delaySum >= 100) {
                        delaySum = 0;
                        offsetPointIndex++;
                    }
                }
            }
            autofitTextView.setTextSize(fontSize);
            autofitTextView.invalidate();
            encodeGif(encodedFrames, delays, new FileReadyListener() {
                @Override
                public void onFileReady(File file) {
                    // Success needs a file, a current detail and at least one frame; otherwise a
                    // failure toast is shown.
                    if (file != null && currentGifDetail != null
                            && encodedFrames.size() > 0) {
                        GifItem item = new GifItem();
                        item.share_url = item.url = "file://" + file.getPath();
                        item.collectType = 1;
                        item.isChangeFace = currentGifDetail.swap;
                        // Results from local images are stored with id -1, and the detail itself
                        // is changed to match.
                        if (isLocalFile) {
                            currentGifDetail.id = -1;
                        }
                        item.id = currentGifDetail.id;
                        item.relateId = currentGifDetail.id;
                        item.relateurl = currentGifDetail.url;
                        item.text = autofitTextView.getText().toString();
                        // Text size is stored in image pixels, and colour and typeface as 1-based
                        // numbers, matching what applyGifDetailStyle and hasTextChanged expect.
                        item.textsize = autofitTextView.getTextSize() * scaleRatio;
                        item.color = colorAdapter.selectedIndex + 1;
                        item.bgColor = autofitTextView.getBackgroudColor();
                        item.mGravity = currentGifDetail.mGravity;
                        item.typeFace = fontAdapter.selectedIndex + 1;
                        item.border = (btnTextOutline.isSelected() ? 1 : 0);
                        item.shake = (btn_text_shake.isSelected() ? 1 : 0);
                        item.isBlackWhite = isBlackWhite;
                        if ("post_fav_img".equalsIgnoreCase(gifItem.from) || "post_detail_img".equalsIgnoreCase(gifItem.from) || "post_img".equalsIgnoreCase(gifItem.from)) {
                            item.from = gifItem.from;
                        }
                        // The first rendered frame becomes editedBitmap, and the item, photo and
                        // text box are remembered for isSameAsLast.
                        editedBitmap = encodedFrames.get(0);
                        handleShareAction(item, action, encodedFrames.get(0), encodedFrames.size() == 1 ? 1 : 0);
                        lastResultItem = item;
                        lastSourceFile = pickedFile;
                        lastTextBox = textBox();
                    } else {
                        ToastUtils.show("表情制作失败");
                    }
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Set by any caption drag; once true every save re-renders, and nothing here resets it.
     */
    boolean textEdited;

    /**
     * True when any setting differs from the loaded detail or a face is present. Text is compared
     * ignoring case, and size in view pixels truncated to int: a stored 60 with scaleRatio 2
     * matches a caption of 30.4px. Any selected background other than none also counts.
     */
    private boolean hasTextChanged() {
        return currentGifDetail == null ||
                gifItem == null ||
                currentGifDetail.id != gifItem.id ||
                faceBitmap != null ||
                !currentGifDetail.text.equalsIgnoreCase(autofitTextView.getText().toString()) ||
                (int) (currentGifDetail.textsize / scaleRatio) != (int) autofitTextView.getTextSize() ||
                currentGifDetail.color != colorAdapter.selectedIndex + 1 || textEdited
                || !btnNoColor.isSelected()
                || currentGifDetail.typeFace != fontAdapter.selectedIndex + 1
                || currentGifDetail.border != (btnTextOutline.isSelected() ? 1 : 0)
                || currentGifDetail.shake != (btn_text_shake.isSelected() ? 1 : 0)
                ;
    }

    /**
     * Matches only when every style setting and the text box's place and size equal the last
     * result. pickedFile is compared by reference, so picking again always re-renders, even when
     * the path is the same.
     */
    private boolean isSameAsLast(GifItem lastResultItem) {
        // Text size is compared the same way as in hasTextChanged: the stored image-pixel size
        // divided by scaleRatio, both sides truncated to int.
        return currentGifDetail != null
                && lastResultItem != null
                && currentGifDetail.id == lastResultItem.id
                && lastSourceFile == pickedFile
                && autofitTextView.getText().toString().equalsIgnoreCase(lastResultItem.text)
                && (int) (lastResultItem.textsize / scaleRatio) == (int) autofitTextView.getTextSize()
                && lastResultItem.color == colorAdapter.selectedIndex + 1
                && lastResultItem.mGravity == currentGifDetail.mGravity
                && lastResultItem.bgColor == autofitTextView.getBackgroudColor()
                && lastResultItem.typeFace == fontAdapter.selectedIndex + 1
                && lastResultItem.border == (btnTextOutline.isSelected() ? 1 : 0)
                && lastResultItem.shake == (btn_text_shake.isSelected() ? 1 : 0)
                && textBox().equals(lastTextBox)
                ;
    }

    /** Where the text box is drawn on the image, in view pixels. */
    private Rect textBox() {
        // Position is read from the layout margins because dragging and gravity placement write
        // margins; size is the caption's laid-out size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
        return new Rect(params.leftMargin, params.topMargin, params.leftMargin + autofitTextView.getWidth(), params.topMargin + autofitTextView.getHeight());
    }

    /**
     * isHaveSwap records whether a face is present, and pingBacktext is set only when the edit box
     * differs, ignoring case, from originalText.
     */
    private void handleShareAction(GifItem item, int action, Bitmap bitmap, int single) {
        if (faceBitmap != null) {
            item.isHaveSwap = 1;
        } else {
            item.isHaveSwap = 0;
        }
        if (originalText != null && !originalText.equalsIgnoreCase(editText.getText().toString())) {
            item.pingBacktext = editText.getText().toString();
        } else {
            item.pingBacktext = null;
        }
        switch (action) {
            case 0:
                ToastUtils.show("已保存至收藏—自制");
                EventTracker.trackEvent("tag4:收藏点击次数", isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
                if (currentGifDetail != null) {
                    // Collecting reports the detail id to the server before storing the item.
                    AppInfoUtils.sendPingBack(currentGifDetail.id, 0, item.pingBacktext, "detail", isBlackWhite ? 1 : 0, item.isHaveSwap);
                }
                // The face is written to disk and its path stored, so reopening the collected item
                // can restore it through layoutGifView.
                if (faceBitmap != null) {
                    File faceFile = new File(SharedHolder.getStorageHelper().getImageDir() + System.currentTimeMillis() + ".jpg");
                    item.facePath = faceFile.getAbsolutePath();
                    BitmapUtils.saveAsPng(faceBitmap, faceFile);
                }
                SharedHolder.getCollectionStore().addCollectGif(item);
                break;

            case 1:
                // Shares the item, with bitmap as the preview and single marking a one-frame
                // result.
                GifSaver.shareGif(this, item, bitmap, action, single, "detail");
                EventTracker.trackEvent("tag15:微信分享点击次数", isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
                break;
            case 2:
                GifSaver.shareGif(this, item, bitmap, action, single, "detail");
                EventTracker.trackEvent("tag16:QQ分享点击次数", isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
                break;
            case 3:
                // Saves the item; the handler is passed to GifSaver.saveGif.
                GifSaver.saveGif(item, handler, single, "detail");
                EventTracker.trackEvent("tag17:下载点击次数", isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage");
                break;
        }
    }

    /**
     * Builds a preview only: each collected frame that has a matching faceJsonList entry gets the
     * face drawn on it and the frames are re-encoded and shown; the display listener skips layout
     * because needsRedraw is already false.
     */
    private void regenerateFace(Bitmap faceBitmap) {
        if (!progressDialog.isShowing()) {
            showProgress(true);
        }
        if (currentGifDetail != null && currentGifDetail.faceJsonList != null) {
            Camera camera = new Camera();
            ArrayList<Bitmap> frames = new ArrayList<>();
            ArrayList<Bitmap> faceFrames = new ArrayList<>();
            ArrayList<Integer> delayList = new ArrayList<>();
            collectFrames(frames, delayList);
            for (int i = 0; i < frames.size(); i++) {
                if (i < currentGifDetail.faceJsonList.size()) {
                    FaceJson faceJson = currentGifDetail.faceJsonList.get(i);
                    Bitmap bitmap = drawFaceFrame(frames.get(i), faceBitmap, currentGifDetail, faceJson, faceOffsetX, camera);
                    faceFrames.add(bitmap);
                }
            }
            // All collected delays are passed even when fewer face frames were produced.
            encodeGif(faceFrames, delayList, new FileReadyListener() {
                @Override
                public void onFileReady(File file) {
                    if (file != null) {
                        mGifView.displayImage(file.getPath());
                    } else {
                        ToastUtils.show("表情制作失败");
                    }
                    showProgress(false);
                }
            });
        } else {
            // Without face data the progress dialog is closed and a toast says whether the image
            // is still loading or does not support face swap.
            if (currentGifDetail == null) {
                ToastUtils.show("Gif图片还没有加载成功");
            } else {
                ToastUtils.show("Gif图片不支持换脸");
            }
            showProgress(false);
        }
    }

    /**
     * GifEncodeTask receives the frames and delays and reports the file, or null on failure, to
     * the listener.
     */
    private void encodeGif(ArrayList<Bitmap> frames, ArrayList<Integer> delays, FileReadyListener fileReadyListener) {
        GifEncodeTask gifEncodeTask = new GifEncodeTask();
        gifEncodeTask.startEncode(frames, fileReadyListener, delays);
    }

    /**
     * Copies the frame onto a same-sized blank bitmap and draws the face over it; null is returned
     * if no bitmap could be made.
     */
    private Bitmap drawFaceFrame(Bitmap frame, Bitmap faceBitmap, GifDetailJson gifDetailJson,
                                 FaceJson faceJson, int faceOffsetX, Camera camera) throws OutOfMemoryError {
        Matrix matrix = new Matrix();
        Bitmap faceFrame = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig());
        if (faceFrame != null) {
            Canvas facedCanvas = new Canvas(faceFrame);
            facedCanvas.drawBitmap(frame, matrix, null);

            drawFace(faceJson, faceBitmap, camera, facedCanvas, faceOffsetX, gifDetailJson.scale, isBlackWhite);
            return faceFrame;
        }
        return null;
    }

    /**
     * With shake off the caption is drawn at its resting position; the frame is copied and the
     * face for frameIndex drawn first so the caption stays on top.
     */
    private Bitmap drawTextFrame(Bitmap frame, Bitmap textBitmap, int pointX, int pointY, int offsetCount, Bitmap faceBitmap, int frameIndex, int faceOffsetX, Camera camera) throws OutOfMemoryError {
        if (!btn_text_shake.isSelected()) {
            pointX = 0;
            pointY = 0;
            offsetCount = 3;
        }
        Bitmap tmpFrame;
        try {
            tmpFrame = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig());
            // A null allocation returns the source frame itself, without face or caption.
            if (tmpFrame == null) {
                return frame;
            }
        } catch (OutOfMemoryError e) {
            Sketch.with(this).getConfiguration().getMemoryCache().clear();
            System.gc();
            // One more try with the cache freed; a second failure is thrown to the caller.
            tmpFrame = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), frame.getConfig());
        }
        Matrix matrix = new Matrix();
        Canvas tmpFrameCanvas = new Canvas(tmpFrame);
        tmpFrameCanvas.drawBitmap(frame, matrix, null);
        // frameIndex selects the face position for this frame. Frames past the end of faceJsonList
        // get no face.
        if (faceBitmap != null && currentGifDetail != null && currentGifDetail.faceJsonList != null && frameIndex < currentGifDetail.faceJsonList.size()) {
            FaceJson faceJson = currentGifDetail.faceJsonList.get(frameIndex);
            if (faceJson != null) {
                drawFace(faceJson, faceBitmap, camera, tmpFrameCanvas, faceOffsetX, currentGifDetail.scale, isBlackWhite);
            }
        }
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
        // Caption position goes from view to image pixels: margin 20, shake offset 3 and
        // scaleRatio 2 put it at 46.
        tmpFrameCanvas.drawBitmap(textBitmap, (textLayoutParams.leftMargin + pointX) * this.scaleRatio, (textLayoutParams.topMargin + pointY) * this.scaleRatio, null);
        LogUtils.logVerbose("layoutParams " + mGifView.getWidth() + "," + mGifView.getHeight());
        return tmpFrame;
    }

    /**
     * Scales the face to faceJson.width times scale, rotates it by the negated pitch, yaw and roll
     * about the face centre, and draws it at the face box; scale above 1 is clamped to 1 and 0
     * becomes 1.
     */
    public static void drawFace(FaceJson faceJson, Bitmap faceBitmap, Camera camera, Canvas facedCanvas, int faceOffsetX, float scale, boolean isBlackWhite) {
        if (scale > 1) scale = 1;
        if (scale == 0) scale = 1;
        // Example: width 100 at scale 0.5 with a 200px-wide face gives widthScale 0.25.
        float widthScale = faceJson.width * scale / faceBitmap.getWidth();
        Bitmap scaledFaceBitmap = BitmapUtils.scaleFromCenter(faceBitmap, widthScale);
        facedCanvas.save();
        // Face centre in frame pixels: left 40, width 100, scale 0.5 gives x = (40 + 50) * 0.5 =
        // 45.
        float faceCenterX = (faceJson.left + faceJson.width / 2.0f) * scale;
        float faceCenterY = (faceJson.top + faceJson.height / 2.0f) * scale;
        Matrix mat = new Matrix();
        // camera.save and restore return the shared Camera to its prior state so the next frame's
        // rotation does not stack.
        camera.save();
        camera.rotateX(-faceJson.pitch_angle);//x轴
        camera.rotateY(-faceJson.yaw_angle);//y轴
        camera.rotateZ(-faceJson.roll_angle);//z轴
        camera.getMatrix(mat);
        camera.restore();
        // Pre and post translation make the rotation turn about the face centre rather than the
        // canvas origin.
        mat.preTranslate(-faceCenterX, -faceCenterY);
        mat.postTranslate(faceCenterX, faceCenterY);
        facedCanvas.concat(mat);
        // Black-and-white faces are centred vertically in the face box; colour faces are raised by
        // widthScale times faceOffsetX / 2, where the division is integer.
        if (isBlackWhite) {
            float ds = (faceJson.height * scale - scaledFaceBitmap.getHeight()) / 2;
            facedCanvas.drawBitmap(scaledFaceBitmap, faceJson.left * scale, faceJson.top * scale + ds, null);
        } else
            facedCanvas.drawBitmap(scaledFaceBitmap, faceJson.left * scale, faceJson.top * scale - widthScale * (faceOffsetX / 2), null);
        // Restores the canvas so the caption drawn afterwards is not rotated.
        facedCanvas.restore();
    }

    /**
     * Returns the caption's laid-out lines, at most getMaxLines of them; empty when the caption
     * has no layout yet.
     */
    private ArrayList<String> getVisibleLines() {
        ArrayList<String> lines = new ArrayList<>();
        int templineCount = autofitTextView.getLineCount();
        int lineCount = templineCount > autofitTextView.getMaxLines() ? autofitTextView.getMaxLines() : templineCount;
        Layout layout = autofitTextView.getLayout();
        if (layout != null) {
            String text = layout.getText().toString();
            for (int i = 0; i < lineCount; i++) {
                lines.add(text.substring(layout.getLineStart(i), layout.getLineEnd(i)));
            }
        }
        return lines;
    }

    /**
     * Closes the panel and hides the frame when it is open; otherwise opens it now, or, while the
     * keyboard is up, sets pendingTextEdit so the layout listener opens it once the keyboard
     * hides.
     */
    public void toggleTextEdit() {
        if (dialog_text_edit.getVisibility() == View.VISIBLE) {
            pendingTextEdit = false;
            setTextEditMode(false);
            setTextVisible(false);
        } else {
            if (keyboardVisible) {
                pendingTextEdit = true;
            } else {
                setTextEditMode(true);
            }
            showTextFrame();
        }
    }


    /**
     * Confirming starts downloadFont for that slot; cancelling does nothing.
     */
    private void confirmDownloadFont(final int index) {
        new MaterialDialog.Builder(this)
                .content(R.string.download_tip)
                .positiveText(R.string.download)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull com.afollestad.materialdialogs.DialogAction dialogAction) {
                        downloadFont(index);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Clears the picked photo and face so later layouts and saves do not use a failed face.
     */
    private void showFaceErrorDialog() {
        faceErrorDialog = new Dialog(this, R.style.Translucent_NoTitle);
        faceErrorDialog.setContentView(R.layout.dialog_tip_face_error);
        faceErrorDialog.findViewById(R.id.btn_open_picture_again).setOnClickListener(this);
        faceErrorDialog.findViewById(R.id.btn_close).setOnClickListener(this);
        faceErrorDialog.show();
        pickedFile = null;
        faceBitmap = null;
    }

    /**
     * Only one font download at a time; the server is asked for font number fontIndex + 1 and the
     * file is downloaded from the returned URL.
     */
    private void downloadFont(final int fontIndex) {
        if (fontDownloadTask != null && fontDownloadTask.isRunning()) {
            ToastUtils.show("字体正在下载中");
        } else {
            gifRepository.getFont(fontIndex + 1).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<FontJson>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(FontJson fontJson) {
                    if (fontJson != null) {
                        downloadFontFile(fontJson, fontIndex);
                    }
                }

                @Override
                public void onCompleted() {
                }
            });
        }
    }

    private void downloadFontFile(FontJson fontJson, final int fontIndex) {
        // Indexes outside 1 to fontFiles.length are ignored; the file goes to the same path
        // loadFontFile reads.
        if (fontIndex - 1 < 0 || fontIndex - 1 >= TypefaceAdapter.fontFiles.length)
            return;
        String fontPath = SharedHolder.getStorageHelper().getFontDir() + TypefaceAdapter.fontFiles[fontIndex - 1];
        File fontFile = new File(fontPath);
        fontDownloadTask = FileDownloader.getImpl().create(fontJson.url).setPath(fontFile.getAbsolutePath()).setListener(new DownloadProgressListener() {
            @Override
            protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int current, int total) {
                super.progress(task, current, total);
                if (downloadProgressDialog != null) {
                    // Bytes to megabytes truncated to two decimals: 2,345,678 bytes gives
                    // 234.5678, truncated to 234, shown as 2.34.
                    float sizeInMb = (int) ((float) total / 1000000.0f * 100) / 100.0f;
                    downloadProgressDialog.setContent("字体下载中,大小是" + sizeInMb + "M");
                    downloadProgressDialog.setMaxProgress(total);
                    downloadProgressDialog.setProgress(current);
                }
            }

            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                super.completed(task);
                // Once downloaded the font is loaded into its slot, selected if it loaded, and the
                // progress dialog closed.
                loadFontFile(fontIndex);
                Typeface selectedFont = fontAdapter.typefaces[fontIndex];
                if (selectedFont != null) {
                    fontAdapter.selectedIndex = fontIndex;
                    fontAdapter.notifyDataSetChanged();
                    autofitTextView.setTypeface(selectedFont);
                }
                cancelDownloadProgress();
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                cancelDownloadProgress();
                ToastUtils.show("下载失败");
            }
        });
        fontDownloadTask.start();
        showDownloadProgress();
        // Download counts are sent only in remote mode.
        if (!isLocalFile) {
            HashMap<String, String> map = new HashMap<String, String>();
            switch (fontIndex) {
                case 1: {
                    map.put("tag", "tag8:字体萌体下载次数");
                }
                break;
                case 2: {
                    map.put("tag", "tag9:字体楷体下载次数");
                }
                break;
                case 3: {
                    map.put("tag", "tag10:字体粗圆下载次数");
                }
                break;
                case 4: {
                    map.put("tag", "tag11:字体黑体下载次数");
                }
                break;
            }
            MobclickAgent.onEvent(this, isLocalFile ? "gg_event_local_pic_edit" : "gg_event_editimage", map);
        }
    }


    public void showDownloadProgress() {
        // Any earlier progress dialog is closed first, so only one is open.
        cancelDownloadProgress();
        downloadProgressDialog = new MaterialDialog.Builder(EditPicActivity.this)
                .content("下载大小")
                .contentGravity(com.afollestad.materialdialogs.GravityEnum.CENTER)
                .progress(false, 100, false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Back key events with no repeat are consumed, so back does not close the
                        // dialog, and outside touches are ignored too.
                        return i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
    }

    private void cancelDownloadProgress() {
        if (downloadProgressDialog != null) {
            downloadProgressDialog.cancel();
            downloadProgressDialog = null;
        }
    }

    /**
     * Any exception from showing or dismissing is ignored.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                progressDialog.show();
            } else {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate; the animators exist only once startShakeAnimation
        // has got past creating them.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (locationAnimator != null) {
            btn_text_shake.setSelected(false);
            btn_text_shake.clearAnimation();
            locationAnimator.cancel();
            rotationAnimator.cancel();
            animatorSet.cancel();
            textAnimator.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageByEventBus event) {
        // An event of type 1 closes the editor.
        if (event.type == 1) {
            finish();
        }
    }

    /**
     * 加载本地图片
     */
    private void loadLocalImages() {
        // On Honeycomb and later the task runs on the thread pool rather than the serial executor;
        // results arrive in onGifsLoaded.
        LocalGifLoadTask task = new LocalGifLoadTask(getContentResolver(), this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    public void onGifsLoaded(ArrayList<GifDetailJson> list) {
        // An empty or null list leaves the screen unchanged; otherwise the first image becomes
        // current and is shown with its text.
        if (list != null && list.size() > 0) {
            gifDetailList = new ArrayList<GifDetailJson>();
            gifDetailList.addAll(list);
            currentGifDetail = gifDetailList.get(0);
            applyGifDetailStyle();
            showGif(true, currentGifDetail.url);
            if (gifDetailList != null) {
                initGifList();
            }
            recyclerview.setPadding(0, 0, 0, DisplayUtils.dpToPx(52));
        }
    }

    public boolean hasPendingCrop() {
        return false;
    }

    /**
     * The chosen image returns under REQUEST_PICK_PICTURE.
     */
    @OnClick(R.id.btn_open_picture)
    public void open_picture(View v) {
        pickPicture(REQUEST_PICK_PICTURE);
        if (isLocalFile) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("tag", "tag8:打开相册");
            MobclickAgent.onEvent(this, "gg_event_local_pic_edit", map);
        }
    }

    int initialStep = 1;

    /**
     * Always returns false so the view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch shows the editing background on the image until ACTION_UP restores
                // white; touching the caption also opens the panel.
                mGifView.setBackgroundResource(R.drawable.bg_edit_pic_gif);
                if (v == autofitTextView) {
                    setTextVisible(true);
                    setTextEditMode(true);
                }
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                touchOffsetX = Math.abs(event.getX() - v.getLeft());
                touchOffsetY = Math.abs(event.getY() - v.getTop());
                textViewWidth = autofitTextView.getWidth();
                textViewHeight = autofitTextView.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging moves the caption by the step since the last event, turns autofit off
                // so the size stays fixed, and clamps it inside the image: a 100px-wide caption
                // dragged to left 350 in an image ending at 400 ends at left 300.
                if (v == autofitTextView) {
                    setTextVisible(true);
                    textEdited = true;
                    autofitTextView.setAutoFitEnabled(false);
                    int deltaX = (int) event.getRawX() - touchDownX;
                    int deltaY = (int) event.getRawY() - touchDownY;
                    int l = v.getLeft() + deltaX;
                    int t = v.getTop() + deltaY;
                    int r = v.getRight() + deltaX;
                    int b = v.getBottom() + deltaY;

                    if (l < mGifView.getLeft()) {
                        l = mGifView.getLeft();
                        r = l + v.getWidth();
                    }

                    if (r > mGifView.getRight()) {
                        r = mGifView.getRight();
                        l = r - v.getWidth();
                    }
                    if (t < mGifView.getTop()) {
                        t = mGifView.getTop();
                        b = t + v.getHeight();
                    }

                    if (b > mGifView.getBottom()) {
                        b = mGifView.getBottom();
                        t = b - v.getHeight();
                    }
                    RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
                    // Width and height are pinned to the size captured on ACTION_DOWN so a drag
                    // never resizes.
                    textLayoutParams.width = textViewWidth;
                    textLayoutParams.height = textViewHeight;
                    textLayoutParams.setMargins(l, t, 0, 0);
                    autofitTextView.setLayoutParams(textLayoutParams);
                    touchDownX = (int) event.getRawX();
                    touchDownY = (int) event.getRawY();
                    break;
                }
                // Stretching adds the total movement since ACTION_DOWN to the starting size, keeps
                // both sides at least 40dp and at most the space left to the image's right and
                // bottom edges, with autofit on so the text refits.
                if (v == iconStretch) {
                    setTextVisible(true);
                    autofitTextView.setAutoFitEnabled(true);
                    int minSize = DisplayUtils.dpToPx(40);
                    int deltaX = (int) event.getRawX() - touchDownX;
                    int deltaY = (int) event.getRawY() - touchDownY;
                    RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
                    int newWidth = textViewWidth + deltaX;
                    int newHeight = textViewHeight + deltaY;
                    textLayoutParams.width = newWidth;
                    textLayoutParams.height = newHeight;
                    if (textLayoutParams.width < minSize) {
                        textLayoutParams.width = minSize;
                    }
                    if (textLayoutParams.height < minSize) {
                        textLayoutParams.height = minSize;
                    }
                    int newValidWidth = mGifView.getWidth() - textLayoutParams.leftMargin;
                    int newValidHeight = mGifView.getHeight() - textLayoutParams.topMargin;
                    if (textLayoutParams.width > newValidWidth) {
                        textLayoutParams.width = newValidWidth;
                    }
                    if (textLayoutParams.height > newValidHeight) {
                        textLayoutParams.height = newValidHeight;
                    }
                    autofitTextView.setLayoutParams(textLayoutParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                mGifView.setBackgroundColor(getResources().getColor(R.color.white));
                break;
        }
        return false;
    }

    @BindView(R.id.icon_stretch)
    View iconStretch;


    /**
     * 按 mGravity 把文字放在表情的底部(0)、中间(1)或顶部
     */
    private void positionTextView(boolean resetText) {
        // Uses the image view's layout params because its size may not be laid out yet; mGravity 0
        // puts the caption at the bottom, 1 in the middle, any other value at the top, centred
        // horizontally in every case. Example: a 400x300 image and 300x60 caption with gravity 0
        // give left 50 and top 240.
        if (currentGifDetail != null) {
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) autofitTextView.getLayoutParams();
            textLayoutParams.width = autofitTextView.getWidth();
            textLayoutParams.height = autofitTextView.getHeight();
            int left;
            int top;
            if (currentGifDetail.mGravity == 0) {
                left = (mGifView.getLayoutParams().width - autofitTextView.getWidth()) / 2;
                top = mGifView.getLayoutParams().height - autofitTextView.getHeight();
            } else if (currentGifDetail.mGravity == 1) {
                left = (mGifView.getLayoutParams().width - autofitTextView.getWidth()) / 2;
                top = (mGifView.getLayoutParams().height - autofitTextView.getHeight()) / 2;
            } else {
                left = (mGifView.getLayoutParams().width - autofitTextView.getWidth()) / 2;
                top = 0;
            }
            textLayoutParams.setMargins(left, top, 0, 0);
            autofitTextView.setLayoutParams(textLayoutParams);
        }
    }

    /**
     * Showing starts one hide timer when none is pending and refreshes the timestamp; hiding
     * removes the dashed background and the stretch handle.
     */
    public void setTextVisible(boolean visible) {
        if (visible) {
            if (lastActionTime == 0) {
                scheduleHide(1500);
            }
            lastActionTime = System.currentTimeMillis();
            showTextFrame();
        } else {
            autofitTextView.setBackgroundColor(0);
            iconStretch.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the panel's space while the list shows, so the bottom area does not jump.
     */
    public void setTextEditMode(boolean visible) {
        if (visible) {
            dialog_text_edit.setVisibility(View.VISIBLE);
            recyclerview.setVisibility(View.GONE);
            btn_typeface_edit.setSelected(true);
        } else {
            dialog_text_edit.setVisibility(View.INVISIBLE);
            recyclerview.setVisibility(View.VISIBLE);
            btn_typeface_edit.setSelected(false);
        }
    }

    /**
     * Dashed border plus stretch handle mark the caption as editable.
     */
    public void showTextFrame() {
        autofitTextView.setBackgroundResource(R.drawable.bg_dotted_line);
        iconStretch.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the frame once 1500ms pass with no interaction, unless the keyboard is up; otherwise
     * it waits again for the time already elapsed. An action at 0 and another at 1000 give a check
     * at 1500 (500 elapsed), at 2000 (1000 elapsed), then at 3000, where it hides.
     */
    public void scheduleHide(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (now - lastActionTime >= 1500) {
                    lastActionTime = 0;
                    if (!keyboardVisible) {
                        setTextVisible(false);
                    }
                } else {
                    scheduleHide(now - lastActionTime);
                }
            }
        }, delay);
    }

    /**
     * Every edit turns autofit back on and copies the text into the caption so it refits the box.
     */
    TextWatcherAdapter textWatcher = new TextWatcherAdapter() {
        @Override
        public void afterTextChanged(Editable s) {
            if (autofitTextView != null) {
                autofitTextView.setAutoFitEnabled(true);
                autofitTextView.setText(editText.getText().toString());
            }
        }
    };
}
