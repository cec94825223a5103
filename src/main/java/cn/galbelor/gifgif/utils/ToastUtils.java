/*
 * Every public method builds a Toast and routes it through show(Toast). show(Toast) cancels the
 * toast held in the static field, then shows and keeps the new one.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.galbelor.gifgif.ui.toast.Toaster;

/**
 * Toasts called on the main thread: plain ones on the application context, styled ones through
 * Toaster on the caller's. A new toast replaces the current one.
 */
public class ToastUtils {
    /**
     * The toast shown last, kept so that the next show can cancel it.
     */
    private static Toast toast;

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(String message, int duration) {
        // Plain toasts use the application context, so they need no activity.
        show(Toast.makeText(AppController.getInstance(), message, duration));
    }

    private static void show(Toast next) {
        cancel();
        toast = next;
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showLong(String message) { show(message, Toast.LENGTH_LONG); }

    /**
     * Toaster builds the styled Toast from the caller's context; it is then shown here, so it too
     * replaces the current toast.
     */
    public static void showError(Context context, String message) { show(Toaster.showError(context, message)); }

    public static void showInfo(Context context, String message) { show(Toaster.showInfo(context, message)); }

    public static void showNetworkError(Context context, String message) { show(Toaster.showSuccess(context, message, Toast.LENGTH_SHORT, true)); }

    public static void showWithIcon(Context context, String message, int iconRes) {
        show(Toaster.showWithIcon(context, message, ContextCompat.getDrawable(context, iconRes)));
    }
}
