/*
 * ImageView that reports every touch as handled, so its parents' onTouchEvent never receives
 * touches that land on it.
 */
package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 消耗所有触摸事件的ImageView
 */

public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Skips ImageView's own handling, so click and long-click listeners set on it are not
     * triggered.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
