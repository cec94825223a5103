/*
 * Shows a full-screen pager of GIFs passed in through start, with share, download and edit buttons
 * that act on the current page. The list comes from the "previewSelectList" extra. When the
 * selected page is within the last three items, loadMoreGifs runs the same search from the current
 * size and appends the results, refreshing the adapter and the total counter. Each page loads its
 * image with Sketch, with GIF decoding on, and sizes a white background to the image's aspect
 * ratio. Button clicks use currentPosition and the adapter's primary view, log an analytics event
 * and hand the image to GifSaver.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.GifSaver;

import com.luck.picture.lib.anim.OptAnimationLoader;
import com.luck.picture.lib.widget.PreviewViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.sketch.drawable.SketchGifDrawableImpl;
import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.ErrorCause;
import me.xiaopan.sketch.request.ImageFrom;

import rx.Subscriber;
import rx.Subscription;

public class GifPreviewActivity extends StatusBarActivity implements View.OnClickListener, Animation.AnimationListener {

    private TextView tv_img_num, tv_img_all_num;

    private Animation modalAnim;

    /**
     * The index of the shown page, set from the intent and then by onPageSelected; every button
     * click reads it.
     */
    private int currentPosition;
    /**
     * Replaced in onCreate by the list from the intent; the adapter and appended search results
     * then work on that list.
     */
    private List<GifItem> gifItems = new ArrayList<>();
    private PreviewViewPager viewPager;
    private PreviewPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    /**
     * Set to 1 for a bitmap image and 0 for a GIF by shareGif just before each share.
     */
    private int imageType = 0;
    private String searchKeyword = "";

    /**
     * The list, the start position and the search keyword go under the keys onCreate reads back.
     */
    public static void start(Activity activity, ArrayList<GifItem> imageList, int position, String keyword) {
        Intent intent = new Intent(activity, GifPreviewActivity.class);
        intent.putExtra("previewSelectList", imageList);
        intent.putExtra("position", position);
        intent.putExtra("search_str", keyword);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_pic_preview;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is added, so both window settings come
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消windowTitle
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        super.onCreate(savedInstanceState);

        inflater = LayoutInflater.from(this);
        modalAnim = OptAnimationLoader.loadAnimation(this, R.anim.modal_in);
        modalAnim.setAnimationListener(this);
        viewPager = (PreviewViewPager) findViewById(R.id.preview_pager);
        tv_img_num = (TextView) findViewById(R.id.tv_img_num);
        tv_img_all_num = (TextView) findViewById(R.id.tv_img_all_num);

        currentPosition = getIntent().getIntExtra("position", 0);
        // The counter is 1-based, so position 0 shows as 1.
        tv_img_num.setText((currentPosition + 1) + " ");
        searchKeyword = getIntent().getStringExtra("search_str");
        gifItems = (List<GifItem>) getIntent().getSerializableExtra("previewSelectList");

        tv_img_all_num.setText(" " + gifItems.size());
        initPager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                tv_img_num.setText((position + 1) + " ");
                // The check is position > size - 4; with 20 items, selecting position 17 fetches
                // more from offset 20, while position 16 does not.
                if (currentPosition > gifItems.size() - 4) {
                    loadMoreGifs(searchKeyword, gifItems.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.btn_weixin).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_edit_pic).setOnClickListener(this);
        findViewById(R.id.text_top).setVisibility(View.GONE);

        // The same check at start means opening near the end fetches more before any swipe.
        if (currentPosition > gifItems.size() - 4) {
            loadMoreGifs(searchKeyword, gifItems.size());
        }
    }

    private void initPager() {
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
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
     * Pages are built on demand from gifItems, and getCount reads the live size, so appended
     * results appear after notifyDataSetChanged.
     */
    public class PreviewPagerAdapter extends PagerAdapter {

        private View currentView;

        @Override
        public int getCount() {
            return gifItems.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page currently in view; onClick looks up the image view inside it.
            currentView = (View) object;
        }

        public View getPrimaryView() {
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh page view is inflated for every position, and destroyItem removes it from
            // the container.
            View view = inflater.inflate(R.layout.item_gif_preview, container, false);
            final SimpleGifView imageView = (SimpleGifView) view.findViewById(R.id.preview_image);
            final View loadingView = view.findViewById(R.id.loading_progress);
            final View bgView = view.findViewById(R.id.image_bg);
            imageView.setVisibility(View.VISIBLE);

            final GifItem gifItem = gifItems.get(position);

            DisplayOptions options = new DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            imageView.setDisplayListener(new DisplayListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onCompleted(@NonNull Drawable drawable, @NonNull ImageFrom dataFrom, @NonNull me.xiaopan.sketch.drawable.ImageAttrs loadImageAttrs) {

                    loadingView.setVisibility(View.GONE);
                    int screenWidth = DisplayUtils.getScreenWidth();
                    // The height scales the image to full screen width with integer arithmetic;
                    // for a 1080-pixel screen and a 200x100 GIF it is 1080*100/200 = 540.
                    int height = screenWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                    ViewGroup.LayoutParams layoutParams = bgView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    layoutParams.height = height;
                    bgView.setLayoutParams(layoutParams);
                    // The white background is applied only after a successful load; errors and
                    // cancels just hide the spinner.
                    bgView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onError(@NonNull ErrorCause loadFailCause) {
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onCanceled(@NonNull CancelCause cancelCause) {
                    loadingView.setVisibility(View.GONE);
                }
            });
            imageView.setOptions(options);
            imageView.setZoomEnabled(true);
            imageView.displayImage(gifItem.share_url);
            container.addView(view, 0);
            return view;
        }
    }

    private boolean loading = false;
    private Subscription loadSubscription;

    /**
     * The offset is the current list size, so results are requested after the items already shown.
     */
    private void loadMoreGifs(String searchKeyword, final int offset) {
        // Only one search runs at a time; page changes while loading are ignored until onCompleted or onError
        // clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        FeedApi feedApi = new FeedApi();
        // The subscription is kept so onDestroy can unsubscribe and no result lands after the
        // screen closes.
        loadSubscription = feedApi.searchGifs(offset, searchKeyword, 100)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((GifListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loading = false;
                    }
                });
    }

    private void handleResult(GifListJson gifListJson) {
        // Results are appended after the existing items. PagerAdapter's default getItemPosition
        // keeps the pages already built, so only new positions get views.
        gifItems.addAll(gifListJson.gifItemList);
        pagerAdapter.notifyDataSetChanged();
        tv_img_all_num.setText(" " + gifItems.size());
    }

    @Override
    public void onClick(View v) {
        // All four buttons use the item at currentPosition and the drawable shown in the primary
        // page view.
        GifItem gifItem = gifItems.get(currentPosition);
        HashMap<String, String> record = new HashMap<>();
        SimpleGifView gifView = (SimpleGifView) pagerAdapter.getPrimaryView().findViewById(R.id.preview_image);
        switch (v.getId()) {
            case R.id.btn_weixin:
                shareGif(1, gifItem, gifView.getDrawable());
                record.put("tag", "tag4:微信分享点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", record);
                break;

            case R.id.btn_qq:
                shareGif(2, gifItem, gifView.getDrawable());
                record.put("tag", "tag3:QQ分享点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", record);
                break;

            case R.id.btn_download:
                // The third argument is 1 for a SketchBitmapDrawable and 0 otherwise, the same
                // split that shareGif stores in imageType.
                GifSaver.saveGif(gifItem, new Handler(), gifView.getDrawable() instanceof me.xiaopan.sketch.drawable.SketchBitmapDrawable ? 1 : 0, "search");
                record.put("tag", "tag5:下载点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", record);
                break;

            case R.id.btn_edit_pic:
                record.put("tag", "tag6:改图按钮点击次数");
                MobclickAgent.onEvent(this, "gg_event_post_pic_preview", record);
                EditPicActivity.start(this, gifItem);
                break;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default closing transition with the a3 animation.
        overridePendingTransition(0, R.anim.a3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // The animation is cancelled and released so its listener no longer refers to this
        // activity.
        if (modalAnim != null) {
            modalAnim.cancel();
            modalAnim = null;
        }
    }

    private void shareGif(int type, GifItem gifItem, Drawable drawable) {
        Bitmap bitmap = null;
        // imageType becomes 1 for a SketchBitmapDrawable and 0 for a SketchGifDrawableImpl. Download
        // takes the kind from the current page's drawable the same way. Any other drawable leaves
        // bitmap null, and nothing is shared.
        if (drawable instanceof me.xiaopan.sketch.drawable.SketchBitmapDrawable) {
            me.xiaopan.sketch.drawable.SketchBitmapDrawable bitmapDrawable = (me.xiaopan.sketch.drawable.SketchBitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
            imageType = 1;
        }
        if (drawable instanceof SketchGifDrawableImpl) {
            SketchGifDrawableImpl gifDrawable = (SketchGifDrawableImpl) drawable;
            bitmap = gifDrawable.seekToFrameAndGet(0);
            imageType = 0;
        }
        if (bitmap != null && gifItem != null) {
            GifSaver.shareGif(this, gifItem, bitmap, type, imageType, "search");
        }
    }
}
