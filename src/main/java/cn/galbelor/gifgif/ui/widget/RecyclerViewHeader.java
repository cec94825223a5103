package cn.galbelor.gifgif.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A header laid over the top of a RecyclerView. Once attached, the list keeps a top padding of the
 * header's height above its first row, and the header moves up as the list scrolls.
 */
public class RecyclerViewHeader extends FrameLayout {

    private RecyclerView list;

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(RecyclerView recyclerView) {
        list = recyclerView;
        list.setClipToPadding(false);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (list != null) {
            list.setPadding(list.getPaddingLeft(), h, list.getPaddingRight(), list.getPaddingBottom());
            // the list has laid out already and would keep its rows where they were, under the header
            list.scrollToPosition(0);
        }
    }
}
