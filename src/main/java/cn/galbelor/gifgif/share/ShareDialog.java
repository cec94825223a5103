/*
 * Shows a bottom panel over the host activity's content that previews one GifItem and offers
 * close, edit, face swap, collect, WeChat share, QQ share and download actions. show() builds the
 * views, attaches the overlay with addContentView and animates it in; dismiss() detaches it and
 * drops the view references. The image load listener stores the preview bitmap and bitmapKind,
 * which shareTo and the download button then use, so sharing is refused until loading completes.
 * The face button starts a picture selector with request code 188, and the host must pass its
 * activity result to handleSelectResult to open the editor with the chosen file.
 */
package cn.galbelor.gifgif.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.EditPicActivity;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.BitmapUtils;
import cn.galbelor.gifgif.utils.GifSaver;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.xiaopan.sketch.drawable.ImageAttrs;
import me.xiaopan.sketch.drawable.SketchBitmapDrawable;
import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

public class ShareDialog implements View.OnClickListener {

    private Activity hostActivity;
    private FrameLayout overlayLayout = null;
    private Animation enterAnimation;
    private View shareView;
    private SimpleGifView gifView;
    /**
     * Read only in initViews, so it must be set before show(); false hides the collect button and
     * adjusts the spacer cells.
     */
    public boolean collectable = true;
    private GifItem gifItem;
    /**
     * Passed to pingbacks, the share record and GifSaver, so it should be set before the user can
     * press a button.
     */
    public String sourceTag = "";
    private Fragment fragmentManager;

    /**
     * Set by handleSelectResult from the first selected path and then handed to the editor.
     */
    private File selectedFile;
    /**
     * First frame or full bitmap of the loaded image; null until onCompleted runs and again after
     * dismiss, and shareTo refuses to share while it is null.
     */
    private Bitmap previewBitmap;
    /**
     * Sent with the image to the share manager and to GifSaver.
     */
    private int bitmapKind = 0;/*bitmap类型*/

    /**
     * Once true, later dismiss calls return false without touching any view; nothing in this class
     * sets it back.
     */
    public boolean dismissed = false;

    Handler handler;

    /**
     * new Handler() binds to the calling thread's Looper, so the dialog must be constructed on a
     * thread that has one, such as the UI thread.
     */
    public ShareDialog(Activity hostActivity, GifItem gifItem) {
        this.hostActivity = hostActivity;
        this.gifItem = gifItem;
        this.handler = new Handler();
    }

    /**
     * The order matters: initViews creates overlayLayout and its panel child before
     * startEnterAnimation attaches them and animates child 0.
     */
    public void show() {
        initViews();
        initAnimation();
        initData();
        startEnterAnimation();

        Map<String, String> map = new HashMap();
        map.put("tag", "tag1:总预览进入次数");
        MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
    }

    /**
     * Needs show() to have run, since it dereferences overlayLayout and its first child. Returns
     * true only the first time, telling the caller whether an open panel was actually closed.
     */
    public boolean dismiss() {
        if (!dismissed) {
            dismissed = true;
            previewBitmap = null;
            shareView = null;
            overlayLayout.getChildAt(0).clearAnimation();
            overlayLayout.clearAnimation();
            overlayLayout.removeAllViews();
            overlayLayout.setVisibility(View.GONE);
            overlayLayout = null;
            return true;
        }
        return false;
    }

    private void initViews() {

        // Taps on the translucent backdrop itself reach onClick with v equal to overlayLayout and
        // close the panel.
        overlayLayout = new FrameLayout(hostActivity);
        overlayLayout.setBackgroundResource(R.color.translucent);
        overlayLayout.setOnClickListener(this);

        // Consuming every touch keeps taps on empty parts of the panel from falling through to the
        // backdrop and dismissing the dialog.
        LinearLayout linearLayout = new LinearLayout(hostActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        };
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        linearLayout.setLayoutParams(params);
        overlayLayout.addView(linearLayout);

        // Inflated without a parent, so its layout params are set by hand before it is added to
        // the panel.
        shareView = LayoutInflater.from(hostActivity).inflate(R.layout.dialog_share, null);
        linearLayout.setBackgroundResource(R.drawable.bg_share_view);
        shareView.findViewById(R.id.btn_close).setOnClickListener(this);
        shareView.findViewById(R.id.btn_edit_pic).setOnClickListener(this);
        shareView.findViewById(R.id.btn_face).setOnClickListener(this);
        shareView.findViewById(R.id.btn_collect).setOnClickListener(this);
        shareView.findViewById(R.id.btn_weixin).setOnClickListener(this);
        shareView.findViewById(R.id.btn_qq).setOnClickListener(this);
        shareView.findViewById(R.id.btn_download).setOnClickListener(this);
        gifView = (SimpleGifView) shareView.findViewById(R.id.gif_view);
        DisplayOptions options = new DisplayOptions();
        options.setDecodeGifImage(true)
                .setLoadingImage(R.drawable.placeholder_image)
                .setErrorImage(R.drawable.placeholder_image);
        gifView.setOptions(options);
        // Callbacks arrive when the image load ends; only onCompleted does any work.
        gifView.setDisplayListener(new DisplayListener() {
            @Override
            public void onError(ErrorCause cause) {

            }

            @Override
            public void onCompleted(Drawable drawable, ImageFrom from, ImageAttrs imageAttrs) {


                int width;
                int height;
                // The larger of the two values is scaled to 108dp and the other keeps the ratio.
                // For example, getWidth()=200 and getHeight()=100 give width 108dp and height 108×100/200 = 54dp
                // at density 1. The code multiplies before dividing so integer division does not
                // lose the ratio.
                if (imageAttrs.getWidth() > imageAttrs.getHeight()) {

                    width = DisplayUtils.dpToPx(108.0F);
                    height = width * imageAttrs.getHeight() / imageAttrs.getWidth();
                } else {
                    height = DisplayUtils.dpToPx(108.0F);
                    width = height * imageAttrs.getWidth() / imageAttrs.getHeight();
                }

                // Resizes the view to the computed box once the real image size is known.
                ViewGroup.LayoutParams params = gifView.getLayoutParams();
                params.width = width;
                params.height = height;
                gifView.setLayoutParams(params);

                // bitmapKind becomes 1 only for SketchBitmapDrawable drawables and is never set back to 0. Both
                // shareTo and saveGif receive it.
                if (drawable instanceof SketchBitmapDrawable) {
                    previewBitmap = ((SketchBitmapDrawable) drawable).getBitmap();
                    bitmapKind = 1;
                }

                // For animated GIFs the first frame becomes the preview, and bitmapKind keeps its
                // current value.
                if (drawable instanceof SketchGifDrawableImpl) {
                    previewBitmap = ((SketchGifDrawableImpl) drawable).seekToFrameAndGet(0);
                }

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCanceled(CancelCause cause) {

            }
        });
        // share_url is also the key shareTo later uses to look up the cached file.
        gifView.displayImage(gifItem.share_url);


        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, 0, 0);
        shareView.setLayoutParams(params1);
        linearLayout.addView(shareView);

        /*宫格布局隐藏*/
        if (!collectable) {
            // btn_1 turns INVISIBLE, keeping its cell, when either collect or face is hidden;
            // btn_2 does so only when both are hidden.
            shareView.findViewById(R.id.btn_collect).setVisibility(View.GONE);
            shareView.findViewById(R.id.btn_1).setVisibility(View.INVISIBLE);
        }
        if (gifItem.isChangeFace == 0) {
            shareView.findViewById(R.id.btn_face).setVisibility(View.GONE);
            shareView.findViewById(R.id.btn_1).setVisibility(View.INVISIBLE);
        }
        if (!collectable && gifItem.isChangeFace == 0) {
            shareView.findViewById(R.id.btn_2).setVisibility(View.INVISIBLE);
        }

        // An id of -1 skips the lookup. An item counts as collected only when both id and
        // collectType match a stored one, and the selected state set here is what the collect
        // toggle in onClick reads.
        if (gifItem.id != -1) {
            List<GifItem> list = CollectionStore.getInstance().getCollectGifs();
            for (GifItem gi : list) {
                if (gifItem.id == gi.id && gifItem.collectType == gi.collectType) {
                    shareView.findViewById(R.id.btn_collect).setSelected(true);
                    break;
                }
            }
        }
    }

    private void initAnimation() {
        // Y runs from 1.0 of the panel's own height to 0, so the panel slides up from just below
        // its resting place over 300 ms.
        enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        enterAnimation.setDuration(300);
    }

    private void initData() {

    }

    private void startEnterAnimation() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Adds the full-screen overlay on top of the activity's existing content rather than
        // replacing it.
        hostActivity.addContentView(overlayLayout, params);

        // Child 0 is the bottom panel, which slides in while the backdrop fades in with alpha_in.
        overlayLayout.getChildAt(0).clearAnimation();
        overlayLayout.getChildAt(0).startAnimation(enterAnimation);
        overlayLayout.clearAnimation();
        overlayLayout.startAnimation(AnimationUtils.loadAnimation(hostActivity, R.anim.alpha_in));
    }

    private GifItem getGifItem() {
        return gifItem;
    }

    @Override
    public void onClick(View v) {
        // Buttons have their own listeners, so only direct backdrop taps match overlayLayout here;
        // other ids go through the switch, and every case except btn_close logs a preview event
        // with its tag.
        if (v.equals(overlayLayout)) {
            dismiss();
        } else {
            Map<String, String> map = new HashMap();
            switch (v.getId()) {
                case R.id.btn_close:
                    dismiss();
                    break;
                case R.id.btn_face:
                    openGallery();

                    map.put("tag", "tag6:换脸点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);

                    break;
                case R.id.btn_collect:
                    // Toggles on the button's selected state: adding stores the item, marks the
                    // button and sends a pingback with action 0, while removing only unstores and
                    // unmarks.
                    if (!v.isSelected()) {
                        CollectionStore.getInstance().addCollectGif(gifItem);
                        v.setSelected(true);
                        ToastUtils.show("已保存至收藏夹");
                        if (gifItem != null) {
                            AppInfoUtils.pingBack(gifItem.id, 0, gifItem.pingBacktext, sourceTag);
                        }
                    } else {
                        CollectionStore.getInstance().removeCollectGif(gifItem);
                        v.setSelected(false);
                        ToastUtils.show("已取消收藏");
                    }
                    map.put("tag", "tag7:收藏点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
                    break;
                case R.id.btn_weixin:
                    // kWeiXin's ordinal is 1, which is the platform value shareTo passes on.
                    shareTo(ShareConfig.SharePlatform.kWeiXin.ordinal());
                    map.put("tag", "tag2:微信分享点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
                    break;
                case R.id.btn_qq:
                    shareTo(2);
                    map.put("tag", "tag3:QQ分享点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
                    break;
                case R.id.btn_download:
                    // Uses a fresh Handler and the bitmapKind known so far, so a download before
                    // the image has loaded uses kind 0.
                    GifSaver.saveGif(gifItem, new android.os.Handler(), bitmapKind, sourceTag);
                    map.put("tag", "tag4:下载点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
                    break;
                case R.id.btn_edit_pic:
                    EditPicActivity.start(hostActivity, getGifItem());
                    map.put("tag", "tag5:改图点击次数");
                    MobclickAgent.onEvent(hostActivity, "gg_event_preview", map);
                    // The panel is closed only after the editor has been started.
                    dismiss();
                    break;
            }
        }
    }

    /*制定分享到微信、qq*/
    public void shareTo(final int platform) {
        // Stops any share before onCompleted has produced a preview.
        if (previewBitmap == null) {
            ToastUtils.show("正在加载图片，请稍后操作");
            return;
        }

        // The record of item id, platform, pingback text and source is stored on the share manager
        // before any share call is made.
        SharedHolder.getShareManager().shareRecord = new PingBackRecord(gifItem.id, platform, gifItem.pingBacktext, sourceTag, 0, 0);

        if (gifItem.getUrl() != null && gifItem.getUrl().startsWith("file://")) {
            String oldUrl = gifItem.getUrl().replace("file://", "");
            SharedHolder.getShareManager().shareImage(platform, hostActivity, previewBitmap, oldUrl, bitmapKind);
            return;
        }
        // The cached file is copied to a fixed share.gif in the cache dir, overwriting the
        // previous one. If share_url is not cached, nothing is shared, but shareRecord has
        // already been set above.
        File frontFile = ImageCache.getCachedFile(gifItem.share_url);
        if (frontFile != null) {
            File backFile = new File(SharedHolder.getStorageHelper().getCacheDirPath() + "share.gif");
            BitmapUtils.copyFile(frontFile.getAbsolutePath(), backFile.getAbsolutePath());
            SharedHolder.getShareManager().shareImage(platform, hostActivity, previewBitmap, backFile.getAbsolutePath(), bitmapKind);
        }
    }

    /**
     * Allows at most one image, GIFs included, in a three-column grid; the result comes back
     * through the host activity's onActivityResult.
     */
    public void openGallery() {
        // 188 为选图请求码
        PictureSelector.create(hostActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(3)
                .isGif(true)
                .maxSelectNum(1)
                .forResult(188);
    }

    /**
     * Call this from the host's onActivityResult; results other than RESULT_OK and request codes
     * other than 188 are ignored.
     */
    public void handleSelectResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 188: {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected entry is used, and an empty path leaves selectedFile
                // unchanged.
                if (selectList != null && selectList.size() > 0) {
                    String selectPath = selectList.get(0).getPath();
                    if (!TextUtils.isEmpty(selectPath)) {
                        selectedFile = new File(selectPath);
                    }
                }
                // Opens the editor with the item and the picked file, passing null as the last
                // argument.
                if (selectedFile != null) {
                    EditPicActivity.start(hostActivity, gifItem, selectedFile, null);
                }
                break;
            }
        }
    }


}
