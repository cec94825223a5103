// Stands in for FlowLayout's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout whose children
// are the views of a TagAdapter, each reporting its clicks as tag clicks.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter mAdapter;
    private OnTagClickListener mListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public TagAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(TagAdapter adapter) {
        mAdapter = adapter;
        adapter.mLayout = this;
        changeAdapter();
    }

    void changeAdapter() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            View view = mAdapter.getView(this, i, mAdapter.getItem(i));
            // A click only reaches the listener, and its return value is ignored. The library's
            // TagFlowLayout also toggles tag selection, which this stub never does.
            view.setOnClickListener(v -> {
                if (mListener != null) mListener.onTagClick(v, position, this);
            });
            addView(view);
        }
    }
}
