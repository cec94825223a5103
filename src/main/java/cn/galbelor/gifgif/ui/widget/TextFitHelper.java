/*
 * create attaches one helper to a TextView as both its text watcher and its layout listener, and
 * nothing is fitted until setEnabled(true). Each setter, text edit and width change calls refit.
 * refit starts from maxTextSize every time, so text that gets shorter grows back up to the
 * maximum.
 */
package cn.galbelor.gifgif.ui.widget;

import android.text.Editable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.utils.listener.TextWatcherAdapter;

/**
 * Shrinks a TextView's text size, from the maximum down to the minimum, until its text fits on one
 * line of the view's width. Sizes are refitted when the text or the view's bounds change.
 */
public class TextFitHelper extends TextWatcherAdapter implements View.OnLayoutChangeListener {

    private final TextView textView;
    private boolean enabled;
    /**
     * Lower bound in pixels, 1 until setMinTextSize changes it.
     */
    private float minTextSize = 1;
    /**
     * Starts as the view's current size in pixels, so text never grows past its initial size
     * unless setMaxTextSize raises the limit.
     */
    private float maxTextSize;

    private TextFitHelper(TextView textView) {
        this.textView = textView;
        maxTextSize = textView.getTextSize();
        textView.addTextChangedListener(this);
        textView.addOnLayoutChangeListener(this);
    }

    public static TextFitHelper create(TextView textView) {
        return new TextFitHelper(textView);
    }

    public TextFitHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        refit();
        return this;
    }

    /** The size is in scaled pixels. */
    public void setMaxTextSize(float size) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, textView.getResources().getDisplayMetrics());
        refit();
    }

    public void setMinTextSize(int unit, float size) {
        minTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        refit();
    }

    private void refit() {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Width is 0 before the first layout; once the view gets a width, the layout listener
        // calls refit again.
        if (!enabled || width <= 0) {
            return;
        }
        // Measures with a copy of the paint, so trial sizes never change what the view draws.
        TextPaint paint = new TextPaint(textView.getPaint());
        String text = textView.getText().toString();
        float size = maxTextSize;
        paint.setTextSize(size);
        // Steps down 1 px at a time and stops before going under the minimum: with max 20 and min
        // 18 it tries 20, 19 and 18, and keeps 18 even if the text still overflows.
        while (size - 1 >= minTextSize && paint.measureText(text) > width) {
            paint.setTextSize(--size);
        }
        // Leaving an unchanged size alone avoids a needless relayout.
        if (size != textView.getTextSize()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        refit();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a width change can alter the fit, so changes to height alone are ignored.
        if (right - left != oldRight - oldLeft) {
            refit();
        }
    }
}
