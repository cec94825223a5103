/*
 * Shows GifItems in a grid whose look depends on its host. Inside CollectEditActivity each card
 * shows a selection marker. Inside the category fragments it shows a category label and gets
 * taller. getItemUrl picks either the full GIF or a lighter first_url preview from the network
 * type, the host and the image cache, and records the choice in item.isShowGif, which
 * onBindViewHolder then uses to switch GIF decoding and the GIF tip icon. Clicks on the card or
 * its marker, and long presses, are passed to the SelectableItemClickListener.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.CategoryCollectFragment;
import cn.galbelor.gifgif.ui.CollectEditActivity;
import cn.galbelor.gifgif.ui.CollectFragment;
import cn.galbelor.gifgif.ui.GifCategoryFragment;
import cn.galbelor.gifgif.ui.GifCategoryListFragment;
import cn.galbelor.gifgif.ui.widget.MediaViewHolder;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import java.util.ArrayList;

import me.xiaopan.sketch.SketchImageView;

public class GifSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The fragment must already be attached, since its activity is used to inflate rows. The
     * fragment field is set after delegation but before any holder exists, so holders see it.
     */
    public GifSelectAdapter(Fragment frg, ArrayList<GifItem> items) {
        this(frg.getActivity(), items);
        this.fragment = frg;
    }

    public GifSelectAdapter(Activity act, ArrayList<GifItem> items) {
        super();
        this.activity = act;
        this.items = items;
    }

    public void setItemListener(SelectableItemClickListener listener) {
        this.itemListener = listener;
    }


    public ArrayList<GifItem> items = new ArrayList<>();

    private Activity activity;

    private SelectableItemClickListener itemListener = null;

    public interface SelectableItemClickListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.grid_gifitem_item, parent, false);

        SelectableGifViewHolder vholder = new SelectableGifViewHolder(itemView);
        itemView.setOnClickListener(this);
        if (vholder.selectStatusView != null) {
            // Tags the marker with its card view, so a listener that receives the marker can reach
            // the row. Both the marker and the card report through onItemClick.
            vholder.selectStatusView.setTag(itemView);
            vholder.selectStatusView.setOnClickListener(this);
        }
        itemView.setOnLongClickListener(this);
        return vholder;
    }

    public class SelectableGifViewHolder extends MediaViewHolder {
        public ImageView selectStatusView;

        public View cardView;

        public View gifTipView;

        private TextView categoryView;

        public SelectableGifViewHolder(View itemView) {
            super(itemView);
            photoView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            photoView.setOptions(options);
            cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();

            // itemHeight and the host are read once per holder, so later changes affect only newly
            // created holders.
            if (itemHeight != 0)
                params.height = itemHeight;
            else
                params.height = (DisplayUtils.getScreenWidth() - DisplayUtils
                        .dpToPx(48.0F)) / 3;

            // 设定宽度等于高度
            params.width = params.height;

            if (activity instanceof CollectEditActivity) {
                selectStatusView = (ImageView) itemView.findViewById(R.id.gif_select_status);
                selectStatusView.setVisibility(View.VISIBLE);
            }
            if (fragment != null && (fragment instanceof GifCategoryFragment
                    || fragment instanceof CategoryCollectFragment
                    || fragment instanceof GifCategoryListFragment)) {
                categoryView = (TextView) itemView.findViewById(R.id.category);
                categoryView.setVisibility(View.VISIBLE);
                // Adds room for the label. At a density where 31 dp is 93 px, a 312 px card
                // becomes 405 px tall while staying 312 px wide.
                params.height += DisplayUtils.dpToPx(31.0F);
            }

            cardView.setLayoutParams(params);

            gifTipView = itemView.findViewById(R.id.icon_gif_tip);

        }
    }

    public int itemHeight;
    private Fragment fragment;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SelectableGifViewHolder itemHolder = (SelectableGifViewHolder) holder;

        final GifItem item = items.get(position);

        String url = getItemUrl(item);

        // With an empty URL the recycled holder is not updated at all.
        if (!TextUtils.isEmpty(url)) {
            if (itemHolder.selectStatusView != null)
                itemHolder.selectStatusView.setSelected(item.isSelect);
            if (itemHolder.categoryView != null)
                itemHolder.categoryView.setText(item.categoryName);
            // isShowGif means a static preview is shown, so GIF decoding is turned off and the tip
            // icon marks the item as a GIF. Both branches set the options because the holder's
            // options object persists across binds.
            if (item.isShowGif) {
                itemHolder.photoView.getOptions().setDecodeGifImage(false);
                itemHolder.gifTipView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.photoView.getOptions().setDecodeGifImage(true);
                itemHolder.gifTipView.setVisibility(View.GONE);
            }

            itemHolder.photoView.displayImage(url);
        }

    }

    /**
     * Has a side effect: sets item.isShowGif, which onBindViewHolder reads right after. Example:
     * on mobile data, outside CollectFragment, with first_url set, the preview is chosen and
     * isShowGif becomes true. If item.url is already cached, the full URL is used and isShowGif
     * becomes false whatever the network. A null fragment counts as not a CollectFragment.
     */
    public String getItemUrl(GifItem item) {
        String url;
        if (!(fragment instanceof CollectFragment)
                && ApiConfig.getNetworkType(AppController.getInstance()) != ConnectivityManager.TYPE_WIFI
                && !TextUtils.isEmpty(item.first_url)) {
            url = item.first_url;
            item.isShowGif = true;
        } else {
            url = item.url;
            item.isShowGif = false;
        }
        if (ImageCache.hasCachedFile(item.url)) {
            url = item.url;
            item.isShowGif = false;
        }
        return url;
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
        // Returning true stops a click from following the long press.
        return true;
    }
}
