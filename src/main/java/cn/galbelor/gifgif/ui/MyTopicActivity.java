package cn.galbelor.gifgif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;

/**
 * Hosts a TopicFragment flagged with myTopic, reusing the category screen layout.
 */
public class MyTopicActivity extends StatusBarActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, MyTopicActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated screen keeps the fragment the system restored.
        if (savedInstanceState == null) {
            TopicFragment topicFragment = TopicFragment.newInstance();
            // The flag is set before the transaction is committed, so it is in place when the fragment
            // builds its view; the arguments keep it for a fragment the system recreates.
            topicFragment.myTopic = true;
            Bundle args = new Bundle();
            args.putBoolean("myTopic", true);
            topicFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(R.id.container, topicFragment).commitAllowingStateLoss();
        }

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.header_title)).setText("我的发帖");

        // The right header button is not used on this screen.
        findViewById(R.id.header_right).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gif_category;
    }
}
