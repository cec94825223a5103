/*
 * Opens a screen for one GIF category. start() packs the category id and name into the intent, and
 * onCreate reads them back to put a GifCategoryFragment into the container and to set the header
 * title.
 */
package cn.galbelor.gifgif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.EventTracker;

public class GifCategoryActivity extends StatusBarActivity {


    /**
     * Both extras must be set here, because onCreate reads "id" as an int and "name" as a string;
     * a name left out gives a null title and a null fragment name.
     */
    public static void start(Context context, int id, String name) {
        Intent intent = new Intent(context, GifCategoryActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_gif_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "id" extra reads as 0 and reaches the fragment as that category id.
        // A recreated screen keeps the fragment the system restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, GifCategoryFragment.newInstance(getIntent().getIntExtra("id", 0), getIntent().getStringExtra("name")))
                    .commitAllowingStateLoss();
        }

        // 顶部栏
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the header only closes this screen; the fragment has no handler of its
                // own.
                finish();
            }
        });

        ((TextView) findViewById(R.id.header_title)).setText(getIntent().getStringExtra("name"));
        // The right-hand header button is not used on this screen, so it is removed from layout
        // rather than just hidden.
        findViewById(R.id.header_right).setVisibility(View.GONE);

        // 事件统计
        EventTracker.trackEvent("tag1:更多点击次数", "gg_event_gif_package");
    }
}
