/*
 * Shows GifItem entries as a grid of three cards per row, each with a GIF and a category label
 * below it. The base adapter calls convert on each bind, and convert hands the item to
 * bindGifItem. Every holder is built by createItemViewHolder with one layout, whatever the view
 * type.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.utils.DisplayUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import me.xiaopan.sketch.SketchImageView;

/**
 * Both creation paths, onCreateDefViewHolder and onCreateViewHolder, go through createItemViewHolder. So every holder
 * is a GifItemViewHolder, which the cast in bindGifItem relies on.
 */
public class GifItemAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindGifItem(helper, (GifItem) item);
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public GifItemAdapter(ArrayList<GifItem> data) {
        // The layout id given to the base class is the same one that createItemViewHolder
        // inflates.
        super(R.layout.grid_gifitem_item, data);
    }

    /**
     * A null url skips both the label and the image. A recycled card then keeps whatever content
     * it showed before.
     */
    protected void bindGifItem(BaseViewHolder holder, GifItem gifItem) {
        GifItemViewHolder gifItemViewHolder = (GifItemViewHolder) holder;
        String url = gifItem.url;
        if (url != null) {
            if (gifItemViewHolder.categoryText != null) {
                gifItemViewHolder.categoryText.setText(gifItem.categoryName);
            }
            gifItemViewHolder.gifView.displayImage(url);
        }
    }

    public GifItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The switch has only a default branch, so every view type gets the same layout and holder
        // class.
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_gifitem_item, parent, false);
                return new GifItemViewHolder(view);
        }
    }

    public class GifItemViewHolder extends BaseViewHolder {

        /**
         * Set up with GIF decoding and one placeholder for loading and for errors.
         */
        private SketchImageView gifView;
        public View cardView;
        public TextView categoryText;

        public GifItemViewHolder(View itemView) {
            super(itemView);
            this.gifView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            this.gifView.setOptions(options);
            this.cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            // The width fills a third of the screen less 40 dp. The height adds 31 dp for the
            // label. For example, a 1080 px screen where dpToPx(40) is 120 and dpToPx(31) is 93
            // gives cards 320 px wide and 413 px tall.
            params.height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F)) / 3;
            params.width = params.height;
            this.categoryText = (TextView) itemView.findViewById(R.id.category);
            this.categoryText.setVisibility(View.VISIBLE);
            params.height += DisplayUtils.dpToPx(31.0F);
            this.cardView.setLayoutParams(params);
        }
    }
}
