/*
 * Shows GifItems as a row of round header cards, each with an image and its category name. The
 * card size comes from the screen width, and taps and long presses on a card are passed to the
 * HeaderItemClickListener as the card's View.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.utils.DisplayUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import me.xiaopan.sketch.SketchImageView;

public class GifHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    public GifHeaderAdapter(Activity activity, ArrayList<GifItem> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    public void setItemListener(HeaderItemClickListener listener) {
        this.itemListener = listener;
    }


    /**
     * Shared with the caller: the constructor stores the list passed in, not a copy.
     */
    public ArrayList<GifItem> items = new ArrayList<>();

    private Activity activity;

    private HeaderItemClickListener itemListener = null;

    public interface HeaderItemClickListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.grid_header_gif_item, parent, false);

        HeaderItemViewHolder vholder = new HeaderItemViewHolder(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return vholder;
    }

    /**
     * Public hook for the URL shown for an item; by default it is the item's own getUrl().
     */
    public String getImageUrl(GifItem item) {
        return item.getUrl();
    }


    public class HeaderItemViewHolder extends BaseViewHolder {

        private final SketchImageView gifView;
        private TextView categoryView;

        public HeaderItemViewHolder(View itemView) {
            super(itemView);
            gifView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            gifView.setOptions(options);
            CardView cardView = (CardView) itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();

            // Integer arithmetic comes first and then division by the double 4.6, truncated by the
            // cast. On a 1080 px screen, 1080 * 54 = 58320, / 77 = 757, / 4.6 ≈ 164.6, giving a
            // 164 px square.
            params.height = (int) (DisplayUtils.getScreenWidth() * 54 / 77 / 4.6);
            params.width = params.height;
            cardView.setLayoutParams(params);
            // 圆角
            cardView.setRadius(params.width / 2);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            // Caps the label at the card's width so the name is no wider than the circle.
            categoryView.setMaxWidth(params.width);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderItemViewHolder headerHolder = (HeaderItemViewHolder) holder;

        GifItem item = items.get(position);


        String url = getImageUrl(item);


        // An item with no URL leaves the recycled holder showing its previous label and image.
        if (url != null) {
            if (headerHolder.categoryView != null)
                headerHolder.categoryView.setText(item.categoryName);
            headerHolder.gifView.displayImage(url);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onClick(View v) {
        if (itemListener != null) {
            itemListener.onItemClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemListener != null) {
            itemListener.onItemLongClick(v);
        }
        // Consumes the long press so that a click does not follow it.
        return true;
    }
}
