/*
 * FrameLayout that wraps each added child in a TextFitHelper configured from this layout's own
 * attributes. The helpers are kept in a weak map keyed by the child, so callers can fetch them by
 * view or by child index. Attributes are read once in init, before any children are added, and are
 * then applied to every child as it is added.
 */
package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.gifgif.R;

import java.util.WeakHashMap;

public class AutofitFrameLayout extends FrameLayout {

    /**
     * A WeakHashMap drops an entry once its child view is otherwise unreachable, so this map does
     * not keep removed children alive.
     */
    private WeakHashMap<View, TextFitHelper> helpers = new WeakHashMap<>();
    private boolean autoFit;
    private float minTextSize;
    private float maxTextSize;

    public AutofitFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutofitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutofitFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Starts from the defaults of enabled with no size limits (-1), then overrides them from the
     * AutofitTextView styleable when XML attributes exist. The minimum is read as a pixel
     * dimension and the maximum as a plain float.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        minTextSize = -1;
        maxTextSize = -1;
        autoFit = true;

        if (attrs != null) {
            TypedArray attributeArray =
                    context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            autoFit = attributeArray.getBoolean(2, true);
            minTextSize = attributeArray.getDimensionPixelSize(0, -1);
            maxTextSize = attributeArray.getFloat(1, -1);
            attributeArray.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView; any other view throws ClassCastException here, after it
        // has already been added. Sizes of -1 or 0 are left unset on the helper.
        TextView textView = (TextView) child;
        TextFitHelper helper = TextFitHelper.create(textView).setEnabled(autoFit);
        if (maxTextSize > 0) {
            helper.setMaxTextSize(maxTextSize);
        }

        if (minTextSize > 0) {
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        helpers.put(textView, helper);
    }

    public TextFitHelper getHelper(TextView textView){
        return helpers.get(textView);
    }

    public TextFitHelper getHelperAt(int index) {
        return helpers.get(getChildAt(index));
    }
}
