/*
 * Package-private drawable helpers: load a drawable resource, set a view's background, and tint an
 * icon.
 */
package cn.galbelor.gifgif.ui.toast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Drawable helpers of Toaster.
 */
class ToastUtils {

    static Drawable getDrawable(Context context, @DrawableRes int id) {
        return ContextCompat.getDrawable(context, id);
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Tints in place with SRC_IN, which keeps the drawable's alpha and replaces its colour; the
     * same object is returned, so every holder of it sees the tint.
     */
    static Drawable tintIcon(Drawable drawable, @ColorInt int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
