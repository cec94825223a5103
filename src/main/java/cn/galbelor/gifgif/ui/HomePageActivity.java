/*
 * Hosts three home tabs in a NoPreloadViewPager and keeps the tab buttons, the pager page and
 * analytics events in step. A tap on a button and a swipe to a page both go through onClick, which
 * selects one button, moves the pager and records an event. Between onCreate and onDestroy it
 * listens on the default EventBus and forwards like, new-topic and refresh events to fragments
 * held by MainPagerAdapter. Push is started shortly after creation, once the needed permissions
 * are found granted or are granted by the user.
 */
package cn.galbelor.gifgif.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.push.DemoIntentService;
import cn.galbelor.gifgif.push.DemoPushService;
import cn.galbelor.gifgif.ui.adapter.MainPagerAdapter;
import cn.galbelor.gifgif.ui.widget.NoPreloadViewPager;
import cn.galbelor.gifgif.utils.ShareLauncher;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.LikeEvent;
import cn.galbelor.gifgif.utils.listener.NewTopicEvent;
import cn.galbelor.gifgif.utils.listener.RefreshByEventBus;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomePageActivity extends StatusBarActivity implements View.OnClickListener{

    private NoPreloadViewPager viewPager;
    private RelativeLayout recommendButton;
    private RelativeLayout categoryButton;
    private RelativeLayout topicButton;
    /**
     * Set in onCreate and cleared in onDestroy; being static, it is one flag shared by every
     * instance.
     */
    public static boolean active;

    private MainPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy. Each handler below runs on the UI thread and
        // checks pagerAdapter and its fragment for null, since an event can arrive before those
        // exist.
        EventBus.getDefault().register(this);
        active = true;
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());


        viewPager = (NoPreloadViewPager) findViewById(R.id.no_preload_viewpage);
        // Page 0 starts with no neighbouring pages kept. onClick raises the limit to 2 once the
        // recommend or category tab is chosen, and the topic tab never lowers it again.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        recommendButton = (RelativeLayout) findViewById(R.id.btn_recommend);
        topicButton = (RelativeLayout) findViewById(R.id.btn_topic);
        categoryButton = (RelativeLayout) findViewById(R.id.btn_category);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendButton.getLayoutParams();
        // Both side buttons are shifted right by 8% of the screen width; on a 1080-pixel-wide
        // screen that is (int) 86.4 = 86 pixels of left margin. The topic button keeps its layout
        // margins.
        layoutParams.setMargins((int) (DisplayUtils.getScreenWidth() * 0.08 ), 0, 0, 0);
        recommendButton.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) categoryButton.getLayoutParams();
        layoutParams1.setMargins((int) (DisplayUtils.getScreenWidth() * 0.08 ), 0, 0, 0);
        categoryButton.setLayoutParams(layoutParams1);

        // Matches setCurrentItem(0) above: page 0 is the topic tab, page 1 is category and page 2
        // is recommend, the same mapping that onClick and onPageSelected use.
        topicButton.setSelected(true);

        topicButton.setOnClickListener(this);
        recommendButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);

        findViewById(R.id.header_right).setOnClickListener(this);
        findViewById(R.id.header_search).setOnClickListener(this);


        // Permission checking and push start-up run 500 ms later on the main thread, after
        // onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPermissions();
            }
        },500L);


        // If SharedHolder already holds a topic when the home page is created, its detail page
        // opens straight away on top of it.
        if (SharedHolder.topic != null) {
            TopicDetailsActivity.start(this, SharedHolder.topic,true);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    private void checkPermissions()
    {
        PackageManager pm = getPackageManager();
        boolean canWriteStorage = (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",getPackageName())==PackageManager.PERMISSION_GRANTED);
        boolean canReadPhoneState = (pm.checkPermission("android.permission.READ_PHONE_STATE",getPackageName())==PackageManager.PERMISSION_GRANTED);
        // 6.0 以上缺存储权限，或缺电话权限时申请权限
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !canWriteStorage || !canReadPhoneState) {
            requestPermissions();
        }else{
            //初始化个推
            PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        }

        // The intent service is registered whatever the permission outcome, even while the push
        // service waits for the user's answer.
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once both are granted, push starts as it does when they were granted before.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        }
    }



    private NoPreloadViewPager.OnPageChangeListener pageChangeListener=new NoPreloadViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to a page reuses the tab click handler, so it also updates selection state
            // and records the same tab-entry analytics event as a tap. A tap has already selected
            // its tab and counted itself, so its page change is not counted again.
            if ((position == 2 ? recommendButton : position == 0 ? topicButton : categoryButton).isSelected()) {
                return;
            }
            if (position == 2) {
                onClick(recommendButton);
            } else if (position == 0){
                onClick(topicButton);
            } else {
                onClick(categoryButton);
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        active = false;
    }

    /**
     * Passes the like event to the topic fragment so it can update its like state, and records two
     * analytics events only when that fragment exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(LikeEvent event) {
        if (pagerAdapter != null
                && pagerAdapter.topicFragment != null){
            pagerAdapter.topicFragment.updateLikeState(event);
            EventTracker.track("tag14:点击推荐刷新","gg_event_post_recommend");
            EventTracker.track("tag13总刷新次数（下拉、点推荐、上滑）","gg_event_post_recommend");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewTopicEvent(NewTopicEvent event) {
        // Only events of type 0 are prepended to the topic list; other types, and events that
        // arrive before the topic fragment exists, are ignored.
        if (event != null && event.type == 0
                && pagerAdapter != null
                && pagerAdapter.topicFragment != null)
            pagerAdapter.topicFragment.prependTopic(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshByEventBus(RefreshByEventBus event) {
        // A refresh event goes to whichever fragment the adapter reports as current, not to a
        // fixed tab, and counts two refresh events in analytics.
        if (pagerAdapter != null
                && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.onRefreshEvent(event);
            //标签4，统计推荐刷新点击量。
            EventTracker.track("tag4:点击推荐刷新","gg_event_recommend_tab");
            EventTracker.track("tag5:总刷新次数","gg_event_recommend_tab");
        }
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_right:
                // Publishing needs an account that canPublish; otherwise a login dialog is shown.
                // The tap on the publish button is counted either way.
                if (SharedHolder.getAccount().canPublish()){
                    //判断是否具备发布资格
                    PublishPostActivity.start(this);
                }else{
                    ShareLauncher.showLoginDialog(this);
                }
                EventTracker.track("tag1:发帖按钮点击次数","gg_event_publish_post");
                break;
            case R.id.header_search:
                SearchGifActivity.start(this);
                break;
            case R.id.btn_recommend:
                // Each tab case cancels any showing toast, selects exactly one of the three
                // buttons and then moves the pager. Moving the pager calls onPageSelected, whose
                // isSelected guard then returns at once.
                ToastUtils.cancel();
                viewPager.setOffscreenPageLimit(2);
                recommendButton.setSelected(true);
                topicButton.setSelected(false);
                categoryButton.setSelected(false);
                viewPager.setCurrentItem(2);
                HashMap<String, String> recommendMap = new HashMap<>();
                recommendMap.put("tag","tag6:推荐页面进入");
                // The recommend and topic tabs report through MobclickAgent with a tag map, while
                // the category tab goes through EventTracker; all three use the
                // gg_event_recommend_tab event id.
                MobclickAgent.onEvent(this, "gg_event_recommend_tab",recommendMap);
                break;
            case R.id.btn_topic:
                ToastUtils.cancel();
                recommendButton.setSelected(false);
                categoryButton.setSelected(false);
                topicButton.setSelected(true);
                viewPager.setCurrentItem(0);
                //标签7 围观页面进入
                HashMap<String, String> topicMap = new HashMap<>();
                topicMap.put("tag","tag7:围观页面进入");
                MobclickAgent.onEvent(this, "gg_event_recommend_tab",topicMap);
                break;
            case R.id.btn_category:
                ToastUtils.cancel();
                viewPager.setOffscreenPageLimit(2);
                recommendButton.setSelected(false);
                topicButton.setSelected(false);
                categoryButton.setSelected(true);
                viewPager.setCurrentItem(1);
                //标签8、表情包页面进入
                EventTracker.track("tag8:表情包页面进入","gg_event_recommend_tab");
                break;
        }
    }
    private void requestPermissions()
    {
        // Request code 0 and this two-entry array produce the two-element grantResults, in this
        // order, that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_PHONE_STATE"}, 0);
    }
}
