/*
 * Shows two message pages in a ViewPager with two header buttons, btn_message for page 0 and
 * btn_notice for page 1. Button selection and the page are kept in step whether the user taps or
 * swipes. ButterKnife binds the views in onCreate, so the fields are usable only after that call.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.adapter.MessagePagerAdapter;

public class MessageActivity extends StatusBarActivity {
    @BindView(R.id.header_title)
    TextView header_title;

    @BindView(R.id.viewpage)
    ViewPager mPager;

    @BindView(R.id.btn_message)
    View btn_message;

    @BindView(R.id.btn_notice)
    View btn_notice;
    public static void start(Activity from) {
        from.startActivity(new Intent(from, MessageActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        header_title.setText("消息提示");

        setupViewPager();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViewPager() {
        MessagePagerAdapter mPagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(pageListener);

        // The pager starts on page 0, so the message button starts selected to match.
        btn_message.setSelected(true);

        // The shared header's right-hand button is hidden on this screen.
        findViewById(R.id.header_right).setVisibility(View.GONE);
    }

    private ViewPager.OnPageChangeListener pageListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        /**
         * This method will be invoked when a new page becomes selected.
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // A swipe reuses the click handlers with a null view, so selection changes and the tip
            // hiding for page 1 happen the same way as for a tap.
            if(position==0)
                btn_message(null);
            else
                btn_notice(null);
        }
    };

    @OnClick(R.id.btn_message)
    public void btn_message(View v) {
        btn_notice.setSelected(false);
        btn_message.setSelected(true);
        mPager.setCurrentItem(0);
    }

    @OnClick(R.id.btn_notice)
    public void btn_notice(View v) {
        // Opening page 1 hides message_tip, the badge that a MessageFragment of type 0 shows when
        // the server reports a sys_badge above zero. It stays hidden until such a fragment
        // receives a response again.
        btn_notice.setSelected(true);
        btn_message.setSelected(false);
        mPager.setCurrentItem(1);
        //隐藏消息提示
        findViewById(R.id.message_tip).setVisibility(View.GONE);
    }
    @OnClick(R.id.header_back)
    public void header_back(View v) {
        finish();
    }
}
