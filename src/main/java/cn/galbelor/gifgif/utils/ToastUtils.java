package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the application context, called on the main thread. A new toast replaces the
 * current one.
 */
public class ToastUtils {
    private static Toast toast;

    public static void show(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(String message, int duration) {
        cancel();
        toast = Toast.makeText(AppController.getInstance(), message, duration);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void showLong(String message) { show(message, Toast.LENGTH_LONG); }

    public static void show(Context context, String message) { show(message); }

    public static void showToast(String message) { show(message); }

    public static void showToast(Context context, String message) { show(message); }

    public static void showShort(String message) { show(message); }

    public static void showShort(Context context, String message) { show(message); }

    public static void showText(String message) { show(message); }

    public static void showMessage(String message) { show(message); }

    public static void showError(String message) { show(message); }

    public static void showError(Context context, String message) { show(message); }

    public static void showTip(Context context, String message) { show(message); }

    public static void showInfo(Context context, String message) { show(message); }

    public static void showNetworkError(Context context, String message) { show(message); }

    public static void showInContext(Context context, String message) { show(message); }

    public static void showWithIcon(Context context, String message, int iconRes) { show(message); }
}
