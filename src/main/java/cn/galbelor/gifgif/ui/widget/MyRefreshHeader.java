/*
 * Pull-to-refresh header for SmartRefreshLayout that shows one centred GifImageView. While the
 * user pulls, onLayout picks one of five still frames based on the bottom coordinate it receives.
 * When refreshing starts, onStartAnimator swaps in a GifDrawable that initView loaded once.
 * onStateChanged records the state that onLayout reads and shows or hides the image.
 */
package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.gifgif.R;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 类说明：加载gif图片的刷新头
 */

public class MyRefreshHeader extends ViewGroup implements RefreshHeader {
    
    private GifImageView gifView;
    
    private RefreshState refreshState;
    
    /**
     * Adds the image at a fixed 44dp square, starting on the first frame. A failed GifDrawable
     * load is only printed, leaving gifDrawable null.
     */
    private void initView(Context context) {
        
        com.scwang.smartrefresh.layout.util.DensityUtil densityUtil = new com.scwang.smartrefresh.layout.util.DensityUtil();
        
        gifView = new GifImageView(context);
        gifView.setImageResource(R.drawable.image_refresh_01);
        addView(gifView,
            densityUtil.dip2px(44),
            densityUtil.dip2px(44));
        
        try {
            gifDrawable = new GifDrawable(this.getContext().getResources(),
                R.drawable.refresh);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Field initializers run right after super(), before initView in each constructor body, so
     * this null does not overwrite the loaded drawable.
     */
    GifDrawable gifDrawable = null;
    
    public MyRefreshHeader(Context context) {
        super(context);
        initView(context);
    }
    
    public MyRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public MyRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyRefreshHeader(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // addView set these layout params to the 44dp size, and the image is measured at exactly
        // that size.
        LayoutParams gifLayoutParams = gifView.getLayoutParams();
        gifView.measure(MeasureSpec.makeMeasureSpec(gifLayoutParams.width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(gifLayoutParams.height, MeasureSpec.EXACTLY));
        // The header asks for 1.2 times the image size; for example, 132px at density 3 becomes
        // 158px. resolveSize then fits that to the parent's spec.
        int width = (int) (gifView.getMeasuredWidth() * 1.2);
        int height = (int) (gifView.getMeasuredHeight() * 1.2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int gifWidth = gifView.getMeasuredWidth();
        final int gifHeight = gifView.getMeasuredHeight();
        int left = width / 2 - gifWidth / 2;
        // Centres the image horizontally and offsets it down by a quarter of its width; a 132px
        // image starts 33px from the top.
        int top = gifWidth / 4;
        // 根据下拉距离切换刷新图片
        if (refreshState == RefreshState.PullDownToRefresh) {
            // For a 132px image, b above 264 shows frame 05, above 198 frame 04, above 132 frame
            // 03, and above 66 frame 02; otherwise frame 01 shows. Frames change only when a
            // layout pass happens in this state.
            if (b
                > (gifHeight
                * 2)) {
                gifView.setImageResource(R.drawable.image_refresh_05);
            } else if (b
                > 1.5 * gifHeight) {
                gifView.setImageResource(R.drawable.image_refresh_04);
                
            } else if (b
                > gifHeight
                * 1) {
                gifView.setImageResource(R.drawable.image_refresh_03);
                
            } else if (b
                > 0.5
                * gifHeight) {
                gifView.setImageResource(R.drawable.image_refresh_02);
            } else {
                gifView.setImageResource(R.drawable.image_refresh_01);
            }
        }
        gifView.layout(left,
            top,
            left + gifWidth,
            top + gifHeight);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (refreshState == RefreshState.Refreshing) {
        
        }
    }
    
    @NonNull
    @Override
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }
    
    @Override
    public com.scwang.smartrefresh.layout.constant.SpinnerStyle getSpinnerStyle() {
        return com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale;//指定为缩放
    }
    
    @Override
    public void setPrimaryColors(int... colors) {
    
    }
    
    @Override
    public void onInitialized(RefreshKernel kernel, int height,
                              int extendHeight) {
    
    }
    
    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }
    
    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    
    }
    
    @Override
    public void onPullingDown(float percent, int offset, int height,
                            int extendHeight) {
    
    }
    
    @Override
    public void onReleasing(float percent, int offset, int height,
                         int extendHeight) {
    
    }
    
    @Override
    public void onStartAnimator(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // Swaps in the animation only if it loaded; otherwise the last pull frame stays.
        if (gifDrawable != null) {
            gifView.setImageDrawable(gifDrawable);
        }
    }
    
    @Override
    public int onFinish(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout,
                        boolean success) {
        return 0;
    }
    
    @Override
    public void onStateChanged(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout,
                               RefreshState oldState,
                               RefreshState newState) {
        // Stored before the switch so the next onLayout sees the new state. Any other state leaves
        // the visibility as it is.
        refreshState = newState;
        switch (newState) {
            case PullDownToRefresh:
                gifView.setVisibility(View.VISIBLE);
                break;
            case RefreshFinish:
                gifView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
