/*
 * Settings screen that shows the app version, fills in the image cache size from a background
 * thread, and offers clearing that cache, sharing the app, opening feedback, joining a QQ group
 * and logging out. Views and click handlers are attached through ButterKnife in onCreate.
 * initViews then sets up the header, the progress dialog and the Handler that brings the cache
 * size back to the main thread. The cache, share and feedback taps also send a MobclickAgent event
 * under gg_event_setting, with a tag naming the action.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.share.ShareContent;
import cn.galbelor.gifgif.share.ShareManager;
import cn.galbelor.gifgif.storage.CacheSizeCalculator;
import cn.galbelor.gifgif.ui.widget.ShareSheetHelper;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.cache.CacheManager;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.xiaopan.sketch.Sketch;

import rx.Subscriber;

/**
 * 设置页面
 */
public class SettingActivity extends StatusBarActivity {
    @BindView(R.id.tvCache)
    TextView tvCache;

    @BindView(R.id.bg_setting_version)
    TextView tvVersion;

    @BindView(R.id.tv_logout)
    View logoutTV;

    @BindView(R.id.header_layout)
    View header_layout;
    @BindView(R.id.header_title)
    TextView header_title;
    @BindView(R.id.header_right)
    TextView header_right;
    /**
     * Time in milliseconds when feedback was last opened. It starts at 0, so the first tap always
     * passes the one-second check in feedback.
     */
    long lastFeedbackTime;
    private ProgressDialog progressDialog;
    private Handler handler;
    private CacheManager cacheManager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the superclass's
        // onCreate runs.
        statusBarColor = R.color.all_bg;
        super.onCreate(savedInstanceState);
        // bind throws if any bound view is missing, and initViews reads the bound fields, so bind
        // has to come between super.onCreate and initViews.
        ButterKnife.bind(this);
        initViews();
    }

    protected void initViews() {
        if (!SharedHolder.getAccount().isLoggedIn()) {
            logoutTV.setVisibility(View.GONE);
        }

        getResources().getDrawable(R.drawable.yw_1222);

        FeedbackAPI.init(AppController.getInstance(), "YOUR_FEEDBACK_APP_KEY");
        // Created here on the main thread, so runnables posted to it from the worker thread below
        // run on the main thread, where changing tvCache is allowed.
        handler = new Handler();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在清除缓存中");
        header_right.setVisibility(View.GONE);
        header_title.setText("设置");
        tvVersion.setText("V" + AppInfoUtils.getVersionName(this));

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                long cacheSize = 0L;
                try {
                    cacheSize = CacheSizeCalculator.calculateCacheSize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A positive size becomes a human-readable string through
                // Formatter.formatFileSize. A zero size, or a calculation that threw and left the
                // size at 0, gives an empty label.
                final String cache = cacheSize > 0 ? Formatter.formatFileSize(SettingActivity.this, cacheSize) : "";

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvCache.setText(cache);
                    }
                });
            }
        });
        t.start();
        header_layout.setBackgroundColor(getResources().getColor(R.color.transparent));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cacheManager != null) {
            cacheManager.release();
        }
    }

    @OnClick(R.id.clear_cache)
    public void clearCache(View view) {
        clearImageCache();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag2:清除缓存点击次数");
        // The tag value tells this tap apart from the other setting actions that share the
        // gg_event_setting event id.
        MobclickAgent.onEvent(SettingActivity.this, "gg_event_setting", map);
    }

    @OnClick(R.id.header_back)
    public void back(View view) {
        finish();
    }

    @OnClick(R.id.tv_share_app)
    public void shareApp(View v) {
        AppInfoUtils.shareApp(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag4:推荐好友点击次数");
        MobclickAgent.onEvent(SettingActivity.this, "gg_event_setting", map);
    }

    @OnClick(R.id.tv_feedback)
    public void feedback(View v) {
        // Opens feedback at most once per second. A tap 800 ms after the last opening is ignored,
        // while one 1200 ms after goes through. The analytics event below is sent either way.
        if (System.currentTimeMillis() - lastFeedbackTime > 1000) {
            FeedbackAPI.openFeedbackActivity();
            lastFeedbackTime = System.currentTimeMillis();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "tag3:意见反馈点击次数");
        MobclickAgent.onEvent(SettingActivity.this, "gg_event_setting", map);
    }

    private void clearImageCache() {
        // clears the image loader's cache
        Sketch.with(this).getConfiguration().getDiskCache().clear();
        // Blanks the label, the same text initViews shows for a zero cache size.
        tvCache.setText("");
        ToastUtils.show("缓存清除成功");

    }

    /**
     * Builds a fixed ShareContent and routes whichever share type the callback reports to
     * ShareManager for the given activity.
     */
    private void showShareDialog(final Activity activity) {
        final ShareContent content = new ShareContent("劳斯莱斯", "劳斯莱斯", null, "https://www.baidu.com");
        new ShareSheetHelper(activity, new ShareSheetHelper.ShareCallback() {
            @Override
            public void onShareType(int type) {
                ShareManager.getInstance().shareContent(type, activity, content);
            }
        }).dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @OnClick(R.id.tv_qq)
    public void tv_qq(View v) {
        // The boolean from joinQqGroup is ignored, so the tracking event is sent whether or not QQ
        // opened.
        joinQqGroup("YOUR_QQ_GROUP_KEY");
        EventTracker.trackEvent("tag1:加官方QQ群", "gg_event_enjoy_qq");
    }

    /**
     * Has no OnClick annotation of its own; SettingActivity_ViewBinding attaches it to the
     * tv_logout view.
     */
    public void tv_logout(View v) {
        String cid = PushManager.getInstance().getClientid(this);
        new FeedApi().unbindPush(cid)

                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResult((BaseJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        // completion needs no handling
                    }

                    @Override
                    public void onError(Throwable e) {
                        SharedHolder.getAccount().logout();
                        SettingActivity.this.finish();
                    }

                    public void onResult(BaseJson baseJson) {
                        SharedHolder.getAccount().logout();
                        SettingActivity.this.finish();
                    }
                });

    }

    /**
     * Returns true when an activity accepted the intent. Returns false when startActivity threw,
     * for example when no installed app handles the mqqopensdkapi scheme.
     */
    public boolean joinQqGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as is after the already-encoded prefix, so it must be URL-safe on
        // its own.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.show("未安装手Q或安装的版本不支持");
            return false;
        }
    }
}
