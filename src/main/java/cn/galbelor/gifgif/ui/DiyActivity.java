/*
 * Hosts three tabs over a NoPreloadViewPager: topic at page 0, category at page 1 and recommend at
 * page 2. A tap selects a tab, moves the pager and logs an analytics event. Swipes are sent
 * through the same onClick by pageChangeListener. The activity is subscribed to EventBus from
 * onCreate to onDestroy, and each PageListener event is handed to the adapter's current fragment.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.adapter.RecommendPagerAdapter;
import cn.galbelor.gifgif.ui.widget.NoPreloadViewPager;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.PageListener;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*自制表情页面*/
public class DiyActivity extends StatusBarActivity implements View.OnClickListener {

    private RelativeLayout recommendTab;
    private RelativeLayout topicTab;
    private RelativeLayout categoryTab;
    private NoPreloadViewPager viewPager;
    private RecommendPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);//注册
        pagerAdapter = new RecommendPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.no_preload_viewpage);
        // Starts at 0 and is raised to 2 once the recommend or category tab is chosen. Choosing
        // topic does not lower it again.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        recommendTab = findViewById(R.id.btn_recommend);
        topicTab = findViewById(R.id.btn_topic);
        categoryTab = findViewById(R.id.btn_category);
        RelativeLayout.LayoutParams recommendTabParams = (RelativeLayout.LayoutParams) recommendTab.getLayoutParams();
        // The left margin is 8% of the screen width, truncated: 1080 px gives 86.
        recommendTabParams.setMargins((int) (DisplayUtils.getScreenWidth() * 0.08), 0, 0, 0);
        recommendTab.setLayoutParams(recommendTabParams);
        RelativeLayout.LayoutParams categoryTabParams = (RelativeLayout.LayoutParams) categoryTab.getLayoutParams();
        categoryTabParams.setMargins((int) (DisplayUtils.getScreenWidth() * 0.08), 0, 0, 0);
        categoryTab.setLayoutParams(categoryTabParams);
        // The topic tab starts selected because the pager starts on page 0.
        topicTab.setSelected(true);
        topicTab.setOnClickListener(this);
        recommendTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        // pageChangeListener is a field initializer, so it is already set when onCreate runs.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//取消订阅
    }

    //刷新事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(final PageListener listener) {
        // Events that arrive before the adapter has a current fragment are dropped and not
        // tracked.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.addPageListener(listener);
            EventTracker.trackEvent("tag5:点击diy推荐次数","gg_event_recommend_tab2");
            EventTracker.trackEvent("tag2:总刷新次数","gg_event_recommend_tab2");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diy_page;
    }

    @Override
    public void onClick(View v) {
        // Ids outside the three tabs do nothing.
        switch (v.getId()) {
            // 推荐
            case R.id.btn_recommend:
                ToastUtils.cancel();
                viewPager.setOffscreenPageLimit(2);
                recommendTab.setSelected(true);
                topicTab.setSelected(false);
                categoryTab.setSelected(false);
                // Recommend is the last page, index 2.
                viewPager.setCurrentItem(2);

                HashMap<String, String> recommendMap = new HashMap<>();
                recommendMap.put("tag", "tag6:推荐页面进入");
                MobclickAgent.onEvent(this, "gg_event_recommend_tab", recommendMap);
                break;
            // 圈子
            case R.id.btn_topic:
                ToastUtils.cancel();
                recommendTab.setSelected(false);
                categoryTab.setSelected(false);
                topicTab.setSelected(true);
                viewPager.setCurrentItem(0);
                HashMap<String, String> topicMap = new HashMap<>();
                topicMap.put("tag", "tag7:围观页面进入");
                MobclickAgent.onEvent(this, "gg_event_recommend_tab", topicMap);
                break;
            // 表情包
            case R.id.btn_category:
                ToastUtils.cancel();
                viewPager.setOffscreenPageLimit(2);
                recommendTab.setSelected(false);
                topicTab.setSelected(false);
                categoryTab.setSelected(true);
                viewPager.setCurrentItem(1);

                EventTracker.trackEvent("tag8:表情包页面进入","gg_event_recommend_tab");
                break;
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are empty.
     */
    private NoPreloadViewPager.PageChangeListener pageChangeListener = new NoPreloadViewPager.PageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Swipes go through onClick so that tab state and analytics match a tap. Any position
            // other than 0 or 2 is treated as category. A tap has already selected its tab and
            // counted itself, so its page change is not counted again.
            if ((position == 2 ? recommendTab : position == 0 ? topicTab : categoryTab).isSelected()) {
                return;
            }
            if (position == 2) {
                onClick(recommendTab);
            } else if (position == 0) {
                onClick(topicTab);
            } else {
                onClick(categoryTab);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
