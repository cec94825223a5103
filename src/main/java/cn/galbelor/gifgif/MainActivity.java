package cn.galbelor.gifgif;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.json.NotifyJson;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.share.ShareDialog;
import cn.galbelor.gifgif.ui.DiyActivity;
import cn.galbelor.gifgif.ui.HomePageActivity;
import cn.galbelor.gifgif.ui.MyHomeActivity;
import cn.galbelor.gifgif.ui.StatusBarActivity;
import cn.galbelor.gifgif.ui.TopicDetailsActivity;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.MessageCountEvent;
import cn.galbelor.gifgif.utils.listener.PageListener;
import cn.galbelor.gifgif.utils.listener.RefreshByEventBus;

import com.igexin.sdk.PushManager;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;

/**
 * Tab container that hosts the recommend, DIY and favourites screens as embedded activities. It
 * also owns the double-back exit, closing the share dialog on back, and the message tip.
 */
public class MainActivity extends TabActivity {

    public static final String EXTRA_DEFAULT_TAB_INDEX = "DEFAULT_TAB_INDEX";

    private static final int REQUEST_CODE = 100;

    private static final String LAST_REFRESH_TIMESTAMP_KEY = "last_refresh_timestamp";
    private TabHost tabHost;
    private static final String TAB_HOME_TAG = "tab_home_page";
    private static final String TAB_FAVOURITES_TAG = "tab_video_page";
    private static final String TAB_DIY_TAG = "tab_topic";
    private static final String TAB_MESSAGE_TAG = "tab_message";
    private static final String TAB_MY_TAG = "tab_my";

    private long lastBackPressTime = 0;

    public ShareDialog shareDialog;

    private static final String EXTRA_URI_STRING = "key_uri_string";

    private Bundle savedState = null;

    /**
     * NEW_TASK lets a non-activity context start this screen. CLEAR_TOP pops anything stacked
     * above an existing instance instead of creating a second one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus the URI string stored under key_uri_string.
     */
    public static void startWithUri(Context context, String uri) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_URI_STRING, uri);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle saved) {

        super.onCreate(saved);
        savedState = saved;

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Registered so onMessageNumEvent receives counts. Every registration must be matched by
        // the unregister in onDestroy.
        EventBus.getDefault().register(this);//eventbus注册


        StatusBarActivity.setStatusBarColor(this,R.color.bg_main_content);


        // Order matters: addTab needs tabHost from setupTabHost. bindTabClicks needs homeTabView
        // and diyTabView, which only addTab assigns.
        setupTabHost();

        initTabs();

        bindTabClicks();

        //绑定getuiid
        new FeedApi().bindPush(PushManager.getInstance().getClientid(MainActivity.this))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onBaseJson((BaseJson) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void onBaseJson(BaseJson json) {
                    }
                });

        //初始化获取消息数
        new FeedApi().getBadge()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onNotifyJson((NotifyJson) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // The global count is stored even when it is zero. The tip is only ever shown
                    // here, never hidden. messageTipView is null-checked because only the
                    // favourites tab assigns it.
                    public void onNotifyJson(NotifyJson json) {
                        AppController.getInstance().notifyJson.message_num = json.message_num;
                        if (json.message_num > 0 && messageTipView != null) {
                            messageTipView.setVisibility(View.VISIBLE);//显示新消息数意见
                        }
                    }
                });


        // A serialized "topic" extra opens that topic's details on top of the tabs.
        TopicJson topicJson = (TopicJson) this.getIntent().getSerializableExtra("topic");
        if (topicJson != null) {
            TopicDetailsActivity.start(this, topicJson, true);
        }

    }


    private void setupTabHost() {
        tabHost = getTabHost();
        tabHost.setup();
        // Tabs whose content is an Intent need the LocalActivityManager. Without this call, addTab
        // with setContent(intent) throws.
        tabHost.setup(getLocalActivityManager());
    }

    private void initTabs() {
        addTabs();
    }

    /**
     * Adding order fixes the tab indices: 0 home, 1 DIY, 2 favourites. The favourites tab is
     * tagged TAB_FAVOURITES_TAG, and the status bar and tip logic key on that tag.
     */
    private void addTabs() {

        addTab(R.drawable.selector_feature, TAB_HOME_TAG, HomePageActivity.class, "推荐");
        addTab(R.drawable.selector_icon_tab_discovery, TAB_DIY_TAG, DiyActivity.class, "DIY");
        addTab(R.drawable.selector_favorites, TAB_FAVOURITES_TAG, MyHomeActivity.class, "收藏");


        if (savedState != null) {
            // Falls back to index 0 when the key is absent.
            int defaultIndex = savedState.getInt(EXTRA_DEFAULT_TAB_INDEX, 0);
            tabHost.setCurrentTab(defaultIndex);
        }
        // Any tab other than home is reported as the collection event. Pending toasts are
        // cancelled so one tab's toast does not linger on another. Only the favourites tab
        // switches the status bar to all_bg.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("tag", "tag1页面进入");

                if (tabId.equals(TAB_HOME_TAG)) {

                    MobclickAgent.onEvent(MainActivity.this, "gg_event_recommend_tab", map);
                } else {
                    MobclickAgent.onEvent(MainActivity.this, "gg_event_collection_tab", map);
                }
                ToastUtils.cancel();

                if(!tabId.equals(TAB_FAVOURITES_TAG)){
                    StatusBarActivity.setStatusBarColor(MainActivity.this, R.color.bg_main_content);

                }else{
                    StatusBarActivity.setStatusBarColor(MainActivity.this, R.color.all_bg);
                }
            }
        });
    }

    /**
     * Views of one tab indicator, kept as that view's tag.
     */
    private static class TabHolder {
        ImageView icon;
        TextView label;
    }

    /**
     * Three tabs share the screen width. For example, 1080 px gives 360 px per tab, and 1081 px
     * also gives 360 because integer division drops the remainder.
     */
    private int getTabWidth() {
        return DisplayUtils.getScreenWidth() / 3;
    }

    /**
     * Inflates the indicator, adds the tab with cls as its content, and records view references by
     * tag. bindTabClicks and the message tip depend on those references.
     */
    private void addTab(int drawableId, String tabId, Class<?> cls, String tabName) {

        TabHolder tabHolder = new TabHolder();

        View tab = LayoutInflater.from(this)
                .inflate(R.layout.view_main_tab, null);

        tab.setTag(tabHolder);

        tab.setLayoutParams(new ViewGroup.LayoutParams(getTabWidth(), ViewGroup.LayoutParams.MATCH_PARENT));

        tabHolder.icon = (ImageView) tab.findViewById(R.id.iconTabItem);
        tabHolder.label = (TextView) tab.findViewById(R.id.textTabItem);

        tabHolder.label.setText(tabName);
        tabHolder.icon.setImageResource(drawableId);

        Intent intent = new Intent(this, cls);

        TabHost.TabSpec spec = tabHost.newTabSpec(tabId)
                .setIndicator(tab)
                .setContent(intent);

        tabHost.addTab(spec);

        if (tabId.equals(TAB_HOME_TAG)) {
            homeTabView=tab;
            // The 20 dp left inset on the first tab and right inset on the last keep the outer
            // tabs away from the screen edges.
            tab.setPadding(DisplayUtils.dpToPx(20.0F),0,0,0);
        } else if (tabId.equals(TAB_DIY_TAG)) {
            diyTabView=tab;
        } else if (tabId.equals(TAB_FAVOURITES_TAG)) {
            favouritesTabView=tab;
            tab.setPadding(0,0,DisplayUtils.dpToPx(20.0F),0);
            // The message tip view exists only in the favourites tab indicator.
            messageTipView = tab.findViewById(R.id.message_tip);
        }
    }

    /**
     * Unregisters from EventBus before super. It then kills the whole process, so static state in
     * SharedHolder and AppController does not survive into the next launch, and no code after this
     * point runs.
     */
    @Override
    protected void onDestroy() {
        SharedHolder.getCollectionStore().release();
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().clearAllTaskData();
        FileDownloader.getImpl().unBindServiceIfIdle();
        FileDownloadMonitor.releaseGlobalMonitor();

        MobclickAgent.onKillProcess(this);
        EventBus.getDefault().unregister(this);//eventbus反注册
        super.onDestroy();

        Process.killProcess(Process.myPid());
    }

    /**
     * Back-key down events are handled here and never reach super. All other events, including the
     * back key's up event, go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open share dialog takes priority. The first back press only closes it and drops
            // the reference.
            if (shareDialog != null && !shareDialog.dismissed) {
                // 优先关闭掉分享dialog
                shareDialog.dismiss();
                shareDialog = null;
            } else {
                // 按两次返回键退出
                long now = System.currentTimeMillis();
                // Two presses under 3000 ms apart exit. For example, presses at 1000 and 3500 ms
                // exit, while 1000 and 4500 ms only show the toast again and restart the window.
                // The first press always shows the toast, since lastBackPressTime starts at 0.
                if (now - lastBackPressTime < 3000L) {
                    finish();
                } else {
                    ToastUtils.show("再按一次返回键，退出程序");
                    lastBackPressTime = now;
                }
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is forwarded, and requestCode is not checked, so every receiver sees
        // every successful result. shareDialog is cleared so a later result does not reach it
        // again.
        if (resultCode == RESULT_OK) {
            if (SharedHolder.shareManager != null) {
                SharedHolder.shareManager.onActivityResult(requestCode, resultCode, data);
            }
            if (SharedHolder.secondaryManager != null) {
                SharedHolder.secondaryManager.onActivityResult(requestCode, resultCode, data);
            }
            if (shareDialog != null) {
                shareDialog.handleSelectResult(requestCode, resultCode, data);
                shareDialog = null;
            }
        }
    }

    /**
     * Tapping the tab that is already selected posts an event instead of reselecting it. The
     * favourites tab keeps the default behaviour.
     */
    private void bindTabClicks() {
        homeTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TAB_HOME_TAG.equals(tabHost.getCurrentTabTag())) {
                    EventBus.getDefault().post(new RefreshByEventBus());
                } else {
                    tabHost.setCurrentTabByTag(TAB_HOME_TAG);
                }
            }
        });
        diyTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TAB_DIY_TAG.equals(tabHost.getCurrentTabTag())) {
                    EventBus.getDefault().post(new PageListener());
                } else {
                    tabHost.setCurrentTabByTag(TAB_DIY_TAG);
                }
            }
        });
    }

    /**
     * Stays null until the favourites tab is added.
     */
    protected View messageTipView;

    private View myTabView;
    private View homeTabView;
    private View messageTabView;
    private View favouritesTabView;
    private View diyTabView;

    /**
     * Runs on the main thread because it touches views. The tip is shown for positive counts and
     * hidden for zero or below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageNumEvent(MessageCountEvent event) {
        if(messageTipView!=null){
            messageTipView.setVisibility(event.count>0?View.VISIBLE:View.GONE);
        }

    }



}
