/*
 * RelativeLayout that lets the user drag one child, the view with id button_color, found after
 * inflation, through a ViewDragHelper. The helper decides in onInterceptTouchEvent whether to take
 * a gesture. onTouchEvent then feeds every event to the helper and to an optional listener, and
 * always consumes it. The position clamps keep that child fully inside vertically and at most half
 * outside horizontally.
 */
package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galbelor.gifgif.R;

/**
 * 拖动帮助
 */

public class MyViewDragHelper extends RelativeLayout {
    private ViewDragHelper dragHelper;
    View dragView;
    private OnTouchReceivedListener touchListener = null;
    
    public void setOnTouchReceivedListener(OnTouchReceivedListener onTouchReceivedListener) {
        this.touchListener = onTouchReceivedListener;
    }
    
    public interface OnTouchReceivedListener {
        void onTouchReceived(MotionEvent event);
    }
    
    public MyViewDragHelper(Context context) {
        this(context, null);
    }
    
    public MyViewDragHelper(final Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper
            .create(this, 1.0f, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View view, int i) {
                    // Until onFinishInflate sets dragView it is null, so no view can be captured.
                    return view == dragView;
                }
                
                // 限制纵向拖动范围在父布局内
                @Override
                public int clampViewPositionVertical(View child, int top, int dy) {
                    // For example, a 1000px-tall parent and a 100px child allow top values from 0
                    // to 900.
                    if (top > getHeight() - child.getMeasuredHeight()) {
                        top = getHeight() - child.getMeasuredHeight();
                    } else if (top < 0) {
                        top = 0;
                    }
                    return top;
                }
                
                // 横向最多可拖出半个子控件宽度
                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // For example, a 1080px-wide parent and a 100px child allow left values from
                    // -50 to 1030.
                    if (left > getWidth()
                        - child.getMeasuredWidth() / 2) {
                        left = getWidth()
                            - child.getMeasuredWidth() / 2;
                    } else if (left < -child.getMeasuredWidth()
                        / 2) {
                        left = -child.getMeasuredWidth() / 2;
                    }
                    return left;
                }
            });
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragView = findViewById(R.id.button_color);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        return dragHelper.shouldInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when nothing is captured means this layout keeps receiving the rest
        // of the gesture after a DOWN, so the listener, when set, sees every later event.
        dragHelper.processTouchEvent(event);
        if (touchListener != null) {
            touchListener.onTouchReceived(event);
        }
        return true;
    }
}
