/*
 * Full-screen pager that previews a list of GifItem images passed in the launching intent. It
 * shows the current page number out of the total and offers share, download and edit for the
 * current page. The static pageSource, set by the launch methods from the caller's type, tags
 * pingbacks, share records and downloads. In "collect" mode it also hides the bottom bar and loads
 * images from the local cache. Each page loads through Glide, and a bitmap taller than the screen
 * at full width switches that page to a BigImageView. The load callback records per page whether
 * the image is a bitmap and marks the item as loaded, and download and edit read both later.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.image.GlideImageLoader;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.share.PingBackRecord;
import cn.galbelor.gifgif.task.ShareGifTask;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.GifSaver;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.view.BigImageView;
import com.luck.picture.lib.GlideApp;
import com.luck.picture.lib.GlideRequest;
import com.luck.picture.lib.anim.OptAnimationLoader;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

//帖子图片预览
public class TopicPicPreviewActivity extends StatusBarActivity implements View.OnClickListener, Animation.AnimationListener {

    private LayoutInflater inflater;
    private TextView pageNumText;
    private TextView totalNumText;
    private PreviewViewPager previewPager;
    private List<GifItem> previewList = new ArrayList<>();
    private Animation modalInAnim;
    private PreviewPagerAdapter pagerAdapter;
    /**
     * Index of the page on screen; onPageSelected keeps it current and onClick acts on the item at
     * this index.
     */
    private int position;
    /**
     * Static, so every instance shares it and it holds whatever the last launch set; it is read in
     * onCreate, in each page load and by the actions.
     */
    public static String pageSource = "post_img";
    /**
     * Set by shareItem to 0 for a GIF or 1 for a bitmap, for the share task it starts.
     */
    private int imageType = 0;
    /**
     * The same kind for each page, by position, recorded when its image loads. Download passes
     * the current page's, which is 0 until it has loaded.
     */
    private SparseIntArray imageTypes = new SparseIntArray();

    /**
     * Tags previews opened from TopicCollectedFragment as post_fav_img and all others as post_img,
     * before launch may overwrite the tag by activity type.
     */
    public static void launchFromFragment(Fragment fragment, ArrayList<GifItem> list, int position) {
        if(fragment instanceof TopicCollectedFragment) {
            pageSource = "post_fav_img";
        }else {
            pageSource = "post_img";
        }
        launch(fragment.getActivity(), list, position);
    }

    /**
     * Passes the list as a serializable extra along with the start index. The activity-type checks
     * come after startActivity, but the new activity first reads pageSource in its own onCreate,
     * which runs after this method returns. A CollectEditActivity or PublishPostActivity caller
     * gets "collect", which replaces any tag set by launchFromFragment.
     */
    public static void launch(Activity activity, ArrayList<GifItem> list, int position) {
        Intent intent = new Intent(activity, TopicPicPreviewActivity.class);
        intent.putExtra("previewSelectList", list);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        if (activity instanceof TopicDetailsActivity) {
            pageSource = "post_detail_img";
        }
        if(activity instanceof CollectEditActivity || activity instanceof PublishPostActivity) {
            pageSource = "collect";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_pic_preview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate, which sets the content view;
        // requesting them afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // Sets the global loader that BigImageView uses for pages that switch to it.
        BigImageViewer.initialize(GlideImageLoader.create(this));
        inflater = LayoutInflater.from(this);
        modalInAnim = OptAnimationLoader.loadAnimation(this, R.anim.modal_in);
        modalInAnim.setAnimationListener(this);
        previewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        pageNumText = (TextView) findViewById(R.id.tv_img_num);
        totalNumText = (TextView) findViewById(R.id.tv_img_all_num);
        position = getIntent().getIntExtra("position", 0);
        // Page numbers are 1-based on screen: position 2 shows "3 ", and with 5 items the total
        // reads " 5".
        pageNumText.setText(position + 1 + " ");
        // The list extra must be present, because its size is used right away and getCount reads
        // it for every page.
        previewList = (List<GifItem>) getIntent().getSerializableExtra("previewSelectList");
        totalNumText.setText(" " + previewList.size());
        // The adapter is set before setCurrentItem so that the pager opens on the requested page.
        initPager();
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the field, not the parameter, so onClick acts on the newly shown page.
                TopicPicPreviewActivity.this.position = position;
                pageNumText.setText(position + 1 + " ");
                HashMap<String, String> tag = new HashMap<>();
                tag.put("tag", "tag2:左右滑动切换次数");
                MobclickAgent.onEvent(TopicPicPreviewActivity.this, "gg_event_post_pic_preview", tag);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        findViewById(R.id.btn_weixin).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_edit_pic).setOnClickListener(this);

        HashMap<String, String> tag = new HashMap<>();
        tag.put("tag", "tag1:页面进入");
        MobclickAgent.onEvent(this, "gg_event_post_pic_preview", tag);

        // Only the first page shown gets a pingback of type 4; swipes send only the analytics
        // event above.
        if(previewList != null && position < previewList.size()) {
            GifItem gifItem = previewList.get(position);
            if(gifItem != null) {
                AppInfoUtils.reportPingBack(gifItem.id, 4, gifItem.pingBacktext, pageSource);
            }
        }

        //收藏夹的图片进来隐藏 整个底部
        if ("collect".equalsIgnoreCase(pageSource)) {
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }

    }

    private void initPager() {
        pagerAdapter = new PreviewPagerAdapter();
        previewPager.setAdapter(pagerAdapter);
        previewPager.setCurrentItem(position);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Builds one page per list item. Pages are inflated on demand and removed when the pager
     * destroys them, so a page's load starts anew each time it is re-created.
     */
    public class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return previewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with isViewFromObject, which requires the object returned by instantiateItem
            // to be the page view itself.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View contentView = inflater.inflate(R.layout.item_topic_pic_image_preview, viewGroup, false);
            final PhotoView image = (PhotoView) contentView.findViewById(R.id.preview_image);
            final BigImageView imageBig = (BigImageView) contentView.findViewById(R.id.preview_image_big);
            final View loadingProgress = contentView.findViewById(R.id.loading_progress);
            final View imageBg = contentView.findViewById(R.id.image_bg);
            // Each page starts on the PhotoView; onResourceReady swaps to the BigImageView for
            // tall bitmaps.
            image.setVisibility(View.VISIBLE);
            imageBig.setVisibility(View.GONE);
            final GifItem item = previewList.get(position);

            GlideRequest<Drawable> thumbnailRequest = null;

            //收藏夹的图片进来隐藏 整个底部
            if ("collect".equalsIgnoreCase(pageSource)) {
                findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                // Replaces the item's URL with the cached file path when a copy exists. The item
                // in the list is changed, so later loads of it, including shareItem's, use the
                // local file.
                File file = ImageCache.getCachedFile(item.url);
                if (file != null && file.exists()) {
                    item.url = file.getPath();
                }

            } else {
                // cacheKey is the same string that buildThumbUrl produces, so a thumbnail is
                // requested only when that 250x250 version is already cached; otherwise
                // thumbnailRequest stays null and no thumbnail is shown.
                String cacheKey = item.url + "?x-oss-process=image/resize,w_250,h_250";
                String thumb = null;
                if (ImageCache.hasCachedFile(cacheKey)) {
                    thumb = buildThumbUrl(item.url);
                    thumbnailRequest = GlideApp.with(TopicPicPreviewActivity.this).load(ImageCache.getCachedFile(thumb));
                }
            }

            // Skips the memory cache and decodes the image to fit within 480x800, keeping its
            // aspect ratio.
            GlideApp.with(TopicPicPreviewActivity.this)
                    .load(item.url)
                    .placeholder(R.drawable.placeholder_image)
                    .thumbnail(thumbnailRequest)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Only the spinner is hidden on failure; item.from is not set, so edit
                            // treats an item that never loaded as still loading.
                            loadingProgress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadingProgress.setVisibility(View.GONE);
                            // A non-null from is what the edit button checks to know the image has
                            // loaded.
                            item.from = pageSource;
                            // Keyed by page index: 1 for a bitmap, 0 for anything else, including
                            // a GIF.
                            imageTypes.put(position, resource instanceof BitmapDrawable ? 1 : 0);

                            if(resource instanceof GifDrawable) {
                            } else if(resource instanceof BitmapDrawable) {
                                // Height the image would take at full screen width. For example, a
                                // 200x800 drawable on a 1080x1920 screen gives 800*1080/200 =
                                // 4320, which is over 1920, so the page switches to BigImageView
                                // and the item is flagged so that edit refuses it. The 480x800 fit
                                // keeps the ratio, so the check holds for the decoded size.
                                if(resource.getIntrinsicHeight()*DisplayUtils.getScreenWidth() / resource.getIntrinsicWidth() > DisplayUtils.getScreenHeight()) {
                                    item.isBigImage = true;
                                    image.setVisibility(View.GONE);
                                    imageBig.setVisibility(View.VISIBLE);
                                    bindBigImage(imageBig, item);
                                    // Returning false still lets Glide set the drawable on the
                                    // PhotoView, which is now gone.
                                    return false;
                                }
                            }
                            int width = DisplayUtils.getScreenWidth();
                            // Images that fit get a white background sized to screen width and
                            // scaled height: 400x300 on a 1080-wide screen gives 1080x810.
                            // Multiplying before dividing keeps the integer result from truncating
                            // early.
                            int height = resource.getIntrinsicHeight()*width / resource.getIntrinsicWidth();
                            ViewGroup.LayoutParams params = imageBg.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            imageBg.setLayoutParams(params);
                            imageBg.setBackgroundColor(getResources().getColor(R.color.white));
                            return false;
                        }
                    })
                    .fitCenter()
                    .override(480, 800)
                    .into(image);
            // Tapping the image closes the preview with the a3 exit animation, as back and a click
            // on the big image also do.
            image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                    overridePendingTransition(0, R.anim.a3);
                }
            });
            // The same view is added to the container and returned as the page's key object.
            viewGroup.addView(contentView, 0);
            return contentView;
        }
    }

    /**
     * Appends the resize query for a 250x250 version of the image, which is also the cache key
     * checked in instantiateItem.
     */
    public String buildThumbUrl(String url) {
        return url + "?x-oss-process=image/resize,w_" + 250 + ",h_" + 250;
    }

    private void bindBigImage(BigImageView bigImageView, GifItem item) {
        // Shows the 250x250 resized version first, then the full-size source from the item's URL.
        Uri thumbUri = Uri.parse(item.getUrl() + "?x-oss-process=image/resize,w_" + 250 + ",h_" + 250);
        Uri srcUrl = Uri.parse(item.getUrl());
        bigImageView.showImage(thumbUri, srcUrl);
        bigImageView.setProgressIndicator(new com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator());
        bigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, R.anim.a3);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Acts on the item of the page on screen.
        GifItem item = previewList.get(position);
        HashMap<String, String> tag = new HashMap<>();
        switch (view.getId()) {
            // Share type 1 is the WeChat button and 2 is QQ; shareItem passes the type to both the
            // pingback record and the share task.
            case R.id.btn_weixin:
                //微信分享
                shareItem(1, item);
                tag.put("tag", "tag4:微信分享点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", tag);
                break;
            case R.id.btn_qq:
                //qq分享
                shareItem(2, item);
                tag.put("tag", "tag3:QQ分享点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", tag);
                break;
            // The Handler is created on the UI thread, where click handling runs, and pageSource
            // tags the saved item.
            case R.id.btn_download:
                //下载图片
                GifSaver.saveGif(item, new Handler(), imageTypes.get(position), pageSource);
                tag.put("tag", "tag5:下载点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", tag);
                break;
            // Editing is refused until a load of this item has set item.from, and it is also
            // refused for items flagged as big images; only after both checks pass is the event
            // counted and the editor opened.
            case R.id.btn_edit_pic:
                //改图
                if(item.from == null) {
                    ToastUtils.show("图片正在加载中");
                    break;
                }

                if(item.isBigImage) {
                    ToastUtils.show("暂不支持此图编辑");
                    break;
                }

                tag.put("tag", "tag6:改图按钮点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", tag);
                EditPicActivity.start(this, item);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Called after finishing, it sets the a3 animation for the exit.
        overridePendingTransition(0, R.anim.a3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (modalInAnim != null) {
            modalInAnim.cancel();
            modalInAnim = null;
        }
    }

    /**
     * Loads the item's image into the share_pic view again to get a bitmap to share.
     */
    private void shareItem(final int shareType, final GifItem item) {

        // Sharing starts only after this load succeeds. A failed load shares nothing and shows no
        // message. The previous tap's load is cleared so that this tap's listener gets its own.
        GlideApp.with(this).clear(findViewById(R.id.share_pic));
        GlideApp.with(this).load(item.url).skipMemoryCache(true).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Bitmap bitmap = null;
                // A GIF shares its first frame with type 0, and a plain bitmap shares itself with
                // type 1. Any other drawable leaves bitmap null, and nothing is shared.
                if (drawable instanceof GifDrawable) {
                    GifDrawable gifD = (GifDrawable) drawable;
                    bitmap = gifD.getFirstFrame();
                    imageType = 0;
                } else if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                    imageType = 1;
                }
                if (bitmap != null && item != null) {

                    // The pingback record is placed on the shared manager before the task starts,
                    // tagged with the share type and pageSource.
                    SharedHolder.getShareManager().shareRecord = new PingBackRecord(item.id, shareType, item.pingBacktext, pageSource, 0, 0);
                    // The task gets the URL as its argument, along with the bitmap and the kind
                    // set above.
                    new ShareGifTask(TopicPicPreviewActivity.this, shareType, bitmap, imageType).execute(item.url);
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into((ImageView) findViewById(R.id.share_pic));
    }

}
