/*
 * User home screen: a header with login state, avatar, like and post counts and a message badge,
 * above a three-page ViewPager switched by tab buttons. onCreate binds views, registers with
 * EventBus and ties tabs to pages both ways: a page change calls onClick with the matching tab,
 * and a tab click moves the pager. onResume and a login event call refreshUserInfo, which fills
 * the header from the shared account and, when logged in, fetches stats through loadUserStats. The
 * message count lives in AppController's notifyJson and is shared with other listeners through
 * MessageCountEvent; updateMessageTip shows the badge from it.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.ui.adapter.CollectPagerAdapter;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.ShareLauncher;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.LoginSuccessEvent;
import cn.galbelor.gifgif.utils.listener.MessageCountEvent;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.Subscription;

public class MyHomeActivity extends StatusBarActivity implements View.OnClickListener {

    @BindView(R.id.user_no_login)
    TextView user_no_login;
    @BindView(R.id.user_liked_num)
    TextView user_liked_num;
    @BindView(R.id.user_name)
    TextView user_name;
    @BindView(R.id.user_face)
    SimpleGifView user_face;
    @BindView(R.id.userinfo_posts_num)
    TextView userinfo_posts_num;
    @BindView(R.id.message_tip)
    TextView message_tip;
    private ViewPager viewPager;
    private View collectTab;
    private View categoryTab;
    private View topicTab;
    private View headerRight;
    private FeedApi dataService;
    /**
     * The running stats request, kept so a new call or onDestroy can unsubscribe it.
     */
    private Subscription statsSubscription;
    /**
     * Avatar URL last loaded into user_face; the image is reloaded only when the account URL
     * differs, ignoring case.
     */
    private String lastAvatarUrl = "";

    /**
     * Page 0 maps to the topic tab, 1 to category and 2 to collect, the same mapping onClick uses
     * in reverse; each selection also logs an analytics event tagged with the page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            HashMap<String, String> homeMap = new HashMap<String, String>();
            if (i == 2) {
                MyHomeActivity.this.onClick(collectTab);
                homeMap.put("tag", "tag3:自制夹点击");
            } else if (i == 0) {
                MyHomeActivity.this.onClick(topicTab);
                homeMap.put("tag", "tag4:帖子点击");
            } else {
                MyHomeActivity.this.onClick(categoryTab);
                homeMap.put("tag", "tag5:表情包点击次数");
            }
            MobclickAgent.onEvent(MyHomeActivity.this, "gg_event_collection_tab", homeMap);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        headerRight = findViewById(R.id.header_right);
        // The header button is hidden until the collect tab is chosen, since onClick shows it only
        // there.
        headerRight.setVisibility(View.GONE);
        headerRight.setOnClickListener(this);

        findViewById(R.id.header_setting).setOnClickListener(this);


        CollectPagerAdapter adapter = new CollectPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        // An offscreen limit equal to the page count keeps every page's fragment alive while
        // switching.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        collectTab = findViewById(R.id.btn_collect);
        categoryTab = findViewById(R.id.btn_category);
        topicTab = findViewById(R.id.btn_topic);
        // Page 0 is the topic page, so the topic tab starts selected to match.
        topicTab.setSelected(true);

        categoryTab.setOnClickListener(this);
        collectTab.setOnClickListener(this);
        topicTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on each resume makes the header show the current account after returning
        // from any other screen.
        refreshUserInfo();
    }

    private void updateMessageTip() {
        int messageCount = 0;
        // A null notifyJson counts as zero messages, which hides the badge.
        if (AppController.getInstance().notifyJson != null) {
            messageCount = AppController.getInstance().notifyJson.message_num;
        }

        if (messageCount > 0) {
            message_tip.setVisibility(View.VISIBLE);
        } else {
            message_tip.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate and drops any pending stats request so its callback
        // does not touch this activity's views.
        EventBus.getDefault().unregister(this);
        if (statsSubscription != null) {
            statsSubscription.unsubscribe();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Clearing the stored URL forces the avatar to reload, even if the new account has the
        // same URL.
        lastAvatarUrl = "";
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        if (SharedHolder.getAccount().isLoggedIn()) {
            user_no_login.setVisibility(View.GONE);
            user_name.setVisibility(View.VISIBLE);
            user_name.setText(SharedHolder.getAccount().name);

            if (lastAvatarUrl != null && !lastAvatarUrl.equalsIgnoreCase(SharedHolder.getAccount().url)) {
                user_face.setImageUrl(SharedHolder.getAccount().url);
                lastAvatarUrl = SharedHolder.getAccount().url;
            }

            // Stats are fetched again on every refresh while logged in.
            loadUserStats();
        } else {
            user_no_login.setVisibility(View.VISIBLE);
            user_name.setVisibility(View.GONE);
            user_liked_num.setVisibility(View.GONE);

            user_face.setImageResource(R.drawable.userinfo_avatar);
            userinfo_posts_num.setText("");

            // Logging out clears the shared message count and broadcasts 0 so every listener, this
            // activity included, hides its badge.
            AppController.getInstance().notifyJson.message_num = 0;
            EventBus.getDefault().post(new MessageCountEvent(AppController.getInstance().notifyJson.message_num));
        }
    }

    public void loadUserStats() {
        dataService = new FeedApi();
        // An earlier call's request that is still running is dropped for this one.
        if (statsSubscription != null) {
            statsSubscription.unsubscribe();
        }
        statsSubscription = dataService.getUserExtra()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        onUserExtra((Account) o);
                    }


                    // A like count of 5 shows "获赞 5"; 0 hides the label. A post count of 0 leaves
                    // the text empty rather than showing "0".
                    public void onUserExtra(Account account) {
                        if (account.likeCount > 0) {
                            user_liked_num.setVisibility(View.VISIBLE);
                            user_liked_num.setText("获赞 " + account.likeCount);
                        } else {
                            user_liked_num.setVisibility(View.GONE);
                        }

                        if (account.postCount > 0) {
                            userinfo_posts_num.setText(account.postCount + "");
                        } else {
                            userinfo_posts_num.setText("");
                        }

                        // The server's badge count becomes the shared message count, but only this
                        // activity's badge is updated; no event is posted.
                        AppController.getInstance().notifyJson.message_num = account.badge;
                        updateMessageTip();
                    }


                });
    }

    /**
     * An editCount of 0 shows the given message with a suffix; otherwise it opens
     * CollectEditActivity and logs an entry event.
     */
    private void openCollectEdit(int editCount, String message) {
        if (editCount == 0) {
            ToastUtils.show(message + ",不能编辑");
        } else {
            CollectEditActivity.start(this, false, 10000);

            HashMap<String, String> cateMap = new HashMap<String, String>();
            cateMap.put("tag", "tag1:页面进入次数");
            MobclickAgent.onEvent(MyHomeActivity.this, "gg_event_collection_edit", cateMap);

        }
    }

    @OnClick(R.id.header_message)
    public void header_message(View v) {
        if (SharedHolder.getAccount().isLoggedIn()) {
            MessageActivity.start(this);
            // Opening messages clears the shared count, hides the local badge and broadcasts 0 to
            // other listeners.
            AppController.getInstance().notifyJson.message_num = 0;
            updateMessageTip();
            EventBus.getDefault().post(new MessageCountEvent(AppController.getInstance().notifyJson.message_num));
        } else {
            ShareLauncher.showLoginDialog(this);
        }
    }

    @OnClick(R.id.userinfo_posts)
    public void userinfo_posts(View v) {
        if (SharedHolder.getAccount().isLoggedIn()) {
            MyTopicActivity.start(this);
        } else {
            ShareLauncher.showLoginDialog(this);
        }
    }

    @OnClick(R.id.user_info_layout)
    public void user_info_layout(View v) {
        if (SharedHolder.getAccount().isLoggedIn()) {
            EditUserInfoActivity.start(this);
        } else {
            ShareLauncher.showLoginDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case selects exactly one tab and moves the pager; the header button is visible
        // only for the collect tab.
        switch (v.getId()) {
            case R.id.header_setting:
                SettingActivity.start(this);

                HashMap<String, String> configMap = new HashMap<String, String>();
                configMap.put("tag", "tag1:页面进入次数");
                MobclickAgent.onEvent(MyHomeActivity.this, "gg_event_setting", configMap);

                break;
            case R.id.btn_collect:
                collectTab.setSelected(true);
                topicTab.setSelected(false);
                categoryTab.setSelected(false);
                viewPager.setCurrentItem(2);

                headerRight.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_topic:
                collectTab.setSelected(false);
                topicTab.setSelected(true);
                categoryTab.setSelected(false);
                viewPager.setCurrentItem(0);

                headerRight.setVisibility(View.GONE);
                break;
            case R.id.btn_category:
                collectTab.setSelected(false);
                topicTab.setSelected(false);
                categoryTab.setSelected(true);
                viewPager.setCurrentItem(1);

                headerRight.setVisibility(View.GONE);
                break;
            case R.id.header_right:
                // The number of collected GIFs decides whether editing may open.
                openCollectEdit(SharedHolder.getCollectionStore().getCollectGifs().size(), getString(R.string.collect_empty_tip));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageCountChanged(MessageCountEvent event) {
        // The update is skipped when message_tip is not bound.
        if (message_tip != null) {
            updateMessageTip();
        }
    }
}
