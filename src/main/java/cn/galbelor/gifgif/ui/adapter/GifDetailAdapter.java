/*
 * Shows a grid of GIFs, four per row, from a list of GifDetailJson entries, each drawn from its
 * url. The useGlide flag chooses per bind between Glide and the Sketch view's own display call,
 * which uses the options set in the holder. Each created cell uses the adapter as its click and
 * long-click listener and forwards both to one optional listener.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifDetailJson;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.DisplayUtils;

import com.luck.picture.lib.GlideApp;

import java.util.List;

public class GifDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    /**
     * The caller's list is kept by reference. getItemCount reads its current size, so changes to
     * it show up after the adapter is notified.
     */
    private List<GifDetailJson> gifs;

    private OnGifClickListener listener = null;
    /**
     * Read on every bind, so switching it affects only rows bound afterwards.
     */
    public boolean useGlide;

    public interface OnGifClickListener {
        void onGifClick(View paramView);

        void onGifLongClick(View paramView);
    }


    class GifViewHolder extends RecyclerView.ViewHolder {

        public SimpleGifView gifView;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifView = (SimpleGifView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true).setLoadingImage(R.drawable.placeholder_image).setErrorImage(R.drawable.placeholder_image);
            gifView.setOptions(options);
            ViewGroup.LayoutParams params = gifView.getLayoutParams();
            // Square cells, four per row. For example, a 1080 px screen where dpToPx(50) gives 150
            // yields (1080 - 150) / 4 = 232 px.
            params.height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50.0F)) / 4;
            params.width = params.height;
            gifView.setLayoutParams(params);
        }
    }

    public GifDetailAdapter(Context context, List<GifDetailJson> gifs) {
        this.context = context;
        this.gifs = gifs;
    }

    public void setListener(OnGifClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_pic_grid_gifitem_item, parent, false);
        GifViewHolder holder = new GifViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GifDetailJson item = this.gifs.get(position);
        if (useGlide) {
            // The Glide path skips the memory cache, decodes at 120 by 120, center-crops, and uses
            // a different placeholder from the Sketch path's options.
            GlideApp.with(context).load(item.url)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .placeholder(R.drawable.image_placeholder)
                    .override(120, 120)
                    .into(((GifViewHolder) holder).gifView);
        } else {
            ((GifViewHolder) holder).gifView.displayImage(item.url);
        }
    }

    @Override
    public int getItemCount() {
        return this.gifs.size();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onGifClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onGifLongClick(view);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
