/*
 * Keeps the metrics captured by init in a static field; each method except getStatusBarHeight
 * reads that field.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in px. init must run first (AppController.onCreate).
 */
public class DisplayUtils {
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own dimension by name; if it is absent, the id is 0 and
        // getDimensionPixelSize throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }
}
