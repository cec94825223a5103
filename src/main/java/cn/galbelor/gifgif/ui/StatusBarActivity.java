/*
 * Base activity that locks portrait orientation, inflates the subclass layout and colors the
 * status bar from statusBarColor. setStatusBarColor chooses by API level: from Lollipop it colors
 * the window's own status bar, and on KitKat it makes the bar translucent and lays a colored view
 * of the same height over it. Resume and pause go to the analytics agent, and activity results are
 * passed on to SharedHolder's share managers.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.umeng.analytics.MobclickAgent;

public abstract class StatusBarActivity extends AppCompatActivity {

    /**
     * Layout for setContentView; returning 0 skips inflation here.
     */
    protected abstract int getLayoutId();

    /**
     * Read once in onCreate, so a subclass must set it by then to change the color.
     */
    public int statusBarColor = R.color.bg_main_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if(getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Must follow setContentView, because the KitKat path pads the layout's root view.
        setStatusBarColor(this, statusBarColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static void setStatusBarColor(Activity activity, @ColorRes int colorId) {
        // These three activities keep their status bar untouched.
        if(activity instanceof HomePageActivity || activity instanceof MyHomeActivity || activity instanceof DiyActivity) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The translucent flag is cleared so that the color set next shows, and system bar
                // background drawing must be on.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorId));
                setLightStatusBar(activity.getWindow());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View statusBarView = createStatusBarView(activity, colorId);
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.addView(statusBarView);
                // The layout root, the first child of the content view, fits system windows so its
                // content starts below the added bar instead of under it.
                ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                        .getChildAt(0);
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        } catch (Exception e) {
            // Any failure, such as no layout root when nothing was inflated, is printed and the
            // bar is left as it was.
            e.printStackTrace();
        }
    }

    public static void setLightStatusBar(Window window) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            int vis = decorView.getSystemUiVisibility();
            // Adds the light-bar flag to the existing ones, so status bar icons draw dark.
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(vis);
        }
    }

    private static View createStatusBarView(Activity activity, int colorId) {
        // Reads the platform's own status bar height by name, so the view matches each device.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(activity.getResources().getColor(colorId));
        return statusBarView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each manager receives the result only when it is non-null.
        if(SharedHolder.shareManager != null) {
            SharedHolder.shareManager.onActivityResult(requestCode, resultCode, data);
        }
        if(SharedHolder.secondaryManager != null) {
            SharedHolder.secondaryManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
