/*
 * Builds custom Android toasts from an inflated layout: a background frame that can be tinted with
 * a colour, an optional icon, and styled text. Every show* and create* method funnels into
 * createToast, which returns the toast without displaying it. Text colour, typeface, size, icon
 * tinting and the per-kind colours live in static fields shared by all calls. Builder copies these
 * fields, lets callers change some of them, and apply() writes them back so later toasts pick them
 * up.
 */
package cn.galbelor.gifgif.ui.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galbelor.gifgif.R;

@SuppressLint("InflateParams")
public class Toaster {

    /**
     * Used for the message text and, when tintIcon is true, as the icon tint.
     */
    @ColorInt private static int textColor = Color.parseColor("#272727");
    @ColorInt private static int successColor =
        Color.parseColor("#ffe300");
    /**
     * The warning, error, info and default colours copy successColor's value at class load. As
     * ints they keep that value even if successColor later changes through Builder.apply().
     */
    @ColorInt private static int warningColor =
        successColor;
    @ColorInt private static int errorColor = successColor;

    @ColorInt private static int infoColor = successColor;
    /**
     * Not part of Builder, so it keeps its initial value. show, showWithIcon and the other icon
     * overloads tint the frame with it.
     */
    @ColorInt private static int defaultColor = successColor;
    private static final Typeface defaultTypeface = Typeface.DEFAULT;
    private static Typeface typeface = defaultTypeface;
    /**
     * Measured in sp, because createToast applies it with COMPLEX_UNIT_SP.
     */
    private static int textSize = 13;
    /**
     * When true, createToast tints the icon with textColor before setting it.
     */
    private static boolean tintIcon = true;

    private Toaster() {
    }

    @CheckResult
    public static Toast show(@NonNull Context context, @NonNull CharSequence message) {
        // Passes withIcon as false, so the icon view is hidden and a null icon is allowed.
        return showWithIconOptions(context, message, Toast.LENGTH_SHORT, null, false);
    }

    @CheckResult
    public static Toast showWithIcon(@NonNull Context context, @NonNull CharSequence message,
        Drawable icon) {
        return showWithIconOptions(context, message, Toast.LENGTH_SHORT, icon, true);
    }

    @CheckResult
    public static Toast showWithDuration(@NonNull Context context, @NonNull CharSequence message,
        int duration) {
        return showWithIconOptions(context, message, duration, null, false);
    }

    @CheckResult
    public static Toast showWithIconDuration(@NonNull Context context,
        @NonNull CharSequence message, int duration, Drawable icon) {
        return showWithIconOptions(context, message, duration, icon, true);
    }

    @CheckResult
    public static Toast showWithIconOptions(@NonNull Context context,
        @NonNull CharSequence message, int duration, Drawable icon, boolean withIcon) {
        // Tints the frame with defaultColor. If withIcon is true and icon is null, this throws.
        return Toaster.createToast(context, message, icon, defaultColor, duration, withIcon, true);
    }

    @CheckResult
    public static Toast showSuccess(@NonNull Context context, @NonNull CharSequence message) {
        // Defaults to a short duration with the icon shown.
        return showSuccess(context, message, Toast.LENGTH_SHORT, true);
    }

    @CheckResult
    public static Toast showSuccess(@NonNull Context context,
        @NonNull CharSequence message,
        int duration) {
        return showSuccess(context, message, duration, true);
    }

    @CheckResult
    public static Toast showSuccess(@NonNull Context context,
        @NonNull CharSequence message,
        int duration,
        boolean withIcon) {
        // Each call loads the icon drawable again from resources.
        return Toaster.createToast(context,
            message,
            ToastUtils.getDrawable(context, R.drawable.image_wifi),
            successColor,
            duration,
            withIcon,
            true);
    }

    @CheckResult
    public static Toast showWarning(@NonNull Context context, @NonNull CharSequence message) {
        return showWarning(context, message, Toast.LENGTH_SHORT, true);
    }

    @CheckResult
    public static Toast showWarning(@NonNull Context context,
        @NonNull CharSequence message,
        int duration) {
        return showWarning(context, message, duration, true);
    }

    @CheckResult
    public static Toast showWarning(@NonNull Context context,
        @NonNull CharSequence message,
        int duration,
        boolean withIcon) {
        return Toaster.createToast(context,
            message,
            ToastUtils.getDrawable(context, R.drawable.image_recommend_2),
            warningColor,
            duration,
            withIcon,
            true);
    }

    @CheckResult
    public static Toast showError(@NonNull Context context, @NonNull CharSequence message) {
        return showError(context, message, Toast.LENGTH_SHORT, true);
    }

    @CheckResult
    public static Toast showError(@NonNull Context context,
        @NonNull CharSequence message,
        int duration) {
        // Calls createToast directly with withIcon set to true. This gives the same result as
        // showError(context, message, duration, true).
        return Toaster.createToast(context,
            message,
            ToastUtils.getDrawable(context, R.drawable.image_recommend_2),
            errorColor,
            duration,
            true,
            true);
    }

    @CheckResult
    public static Toast showError(@NonNull Context context,
        @NonNull CharSequence message,
        int duration,
        boolean withIcon) {
        return Toaster.createToast(context,
            message,
            ToastUtils.getDrawable(context, R.drawable.image_recommend_2),
            errorColor,
            duration,
            withIcon,
            true);
    }

    @CheckResult
    public static Toast showInfo(@NonNull Context context, @NonNull CharSequence message) {
        return showInfo(context, message, Toast.LENGTH_SHORT, true);
    }

    @CheckResult
    public static Toast showInfo(@NonNull Context context,
        @NonNull CharSequence message,
        int duration) {
        return showInfo(context, message, duration, true);
    }

    @CheckResult
    public static Toast showInfo(@NonNull Context context,
        @NonNull CharSequence message,
        int duration,
        boolean withIcon) {
        return Toaster.createToast(context,
            message,
            ToastUtils.getDrawable(context, R.drawable.image_recommend),
            infoColor,
            duration,
            withIcon,
            true);
    }

    @CheckResult
    public static Toast showCustom(@NonNull Context context,
        @NonNull CharSequence message,
        Drawable icon,
        int duration,
        boolean withIcon) {
        // Passes -1 as the tint but shouldTint as false, so the frame keeps its own colour and the
        // -1 is never used.
        return Toaster.createToast(context, message, icon, -1, duration, withIcon, false);
    }

    @CheckResult
    public static Toast createWithIconRes(@NonNull Context context,
        @NonNull CharSequence message,
        @DrawableRes int iconRes,
        @ColorInt int tintColor,
        int duration,
        boolean withIcon,
        boolean shouldTint) {
        // Resolves the resource id to a drawable first, then behaves exactly like createToast.
        final Drawable icon = ToastUtils.getDrawable(context, iconRes);
        return Toaster.createToast(context,
            message,
            icon,
            tintColor,
            duration,
            withIcon,
            shouldTint);
    }

    /**
     * Inflates toast_layout with a null root, which is why InflateParams is suppressed, then
     * builds the frame, icon and text and sets the view and duration. Throws
     * IllegalArgumentException when withIcon is true and icon is null. When withIcon is false, the
     * icon argument is ignored and its view is set to GONE.
     */
    @CheckResult
    public static Toast createToast(@NonNull Context context,
        @NonNull CharSequence message,
        Drawable icon,
        @ColorInt int tintColor,
        int duration,
        boolean withIcon,
        boolean shouldTint) {
        final Toast toastObj = new Toast(context);
        final LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View toastLayout = inflater.inflate(R.layout.toast_layout, null);
        final ImageView toastIcon = toastLayout.findViewById(R.id.toast_icon);
        final TextView toastTextView = toastLayout.findViewById(R.id.toast_text);
        final Drawable drawableFrame =
            ToastUtils.getDrawable(context, R.drawable.bg_toast);
        // mutate() gives this drawable its own state, so tinting it does not recolour other uses
        // of bg_toast.
        if (shouldTint) ToastUtils.tintIcon(drawableFrame.mutate(), tintColor);
        ToastUtils.setBackground(toastLayout, drawableFrame);
        if (withIcon) {
            if (icon == null) {
                throw new IllegalArgumentException(
                    "Avoid passing 'icon' as null if 'withIcon' is set to true");
            }
            toastIcon.setImageDrawable(tintIcon ? ToastUtils.tintIcon(icon, textColor) : icon);
        } else {
            toastIcon.setVisibility(View.GONE);
        }
        toastTextView.setTextColor(textColor);
        toastTextView.setText(message);
        toastTextView.setTypeface(typeface);
        toastTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        toastObj.setView(toastLayout);
        // The duration is passed through unchecked; the shorter overloads supply
        // Toast.LENGTH_SHORT.
        toastObj.setDuration(duration);
        return toastObj;
    }

    /**
     * Starts from the current static settings, so apply() writes back unchanged every value that
     * no setter altered. Setters return this for chaining, and create() is the only way to get an
     * instance.
     */
    public static class Builder {

        @ColorInt private int textColor = Toaster.textColor;
        @ColorInt private int successColor = Toaster.successColor;
        @ColorInt private int warningColor = Toaster.warningColor;
        @ColorInt private int errorColor = Toaster.errorColor;

        @ColorInt private int infoColor = Toaster.infoColor;
        private Typeface typeface = Toaster.typeface;
        private int textSize = Toaster.textSize;
        private boolean tintIcon = Toaster.tintIcon;

        private Builder() {
        }

        @CheckResult
        public static Builder create() {
            return new Builder();
        }

        @CheckResult
        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        @CheckResult
        public Builder setSuccessColor(@ColorInt int successColor) {
            this.successColor = successColor;
            return this;
        }

        @CheckResult
        public Builder setWarningColor(@ColorInt int warningColor) {
            this.warningColor = warningColor;
            return this;
        }

        @CheckResult
        public Builder setErrorColor(@ColorInt int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        @CheckResult
        public Builder setInfoColor(@ColorInt int infoColor) {
            this.infoColor = infoColor;
            return this;
        }

        @CheckResult
        public Builder setTypeface(@NonNull Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        @CheckResult
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        @CheckResult
        public Builder setTintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        /**
         * Overwrites all eight static settings at once. Toasts that already exist keep their look,
         * and later createToast calls use the new values.
         */
        public void apply() {
            Toaster.textColor = this.textColor;
            Toaster.successColor = this.successColor;
            Toaster.warningColor = this.warningColor;
            Toaster.errorColor = this.errorColor;

            Toaster.infoColor = this.infoColor;
            Toaster.typeface = this.typeface;
            Toaster.textSize = this.textSize;
            Toaster.tintIcon = this.tintIcon;
        }
    }
}
