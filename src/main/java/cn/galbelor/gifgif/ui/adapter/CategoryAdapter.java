/*
 * Shows a mixed list of category rows in a RecyclerView: title rows, rows that list up to three
 * package names, and square GIF cells. The base multi-item adapter picks a layout by view type and
 * calls convert, which hands each row to bindCategory. Holder creation from either entry point
 * goes through createItemViewHolder, so GIF cells get a CategoryViewHolder. The adapter is the
 * click and long-click listener of every bound row and forwards both to one optional
 * OnCategoryClickListener.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifPackageJson;
import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.ui.widget.MediaViewHolder;
import cn.galbelor.gifgif.utils.DisplayUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import me.xiaopan.sketch.SketchImageView;

public class CategoryAdapter extends BaseMultiItemQuickAdapter implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = CategoryAdapter.class.getSimpleName();

    /**
     * These values must match the cases in bindCategory and the layouts registered in the
     * constructor.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_PACKAGES = 1;
    public static final int TYPE_GIF = 2;

    /**
     * Stays null until setListener is called; while it is null, onClick and onLongClick drop the
     * event.
     */
    private OnCategoryClickListener listener = null;

    /**
     * Receives only the clicked row's root view, not its position, so the receiver must work out
     * which item it was.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(View paramView);

        void onCategoryLongClick(View paramView);
    }



    /**
     * The base adapter calls this on every bind. The casts require holders made by
     * createItemViewHolder and data items that are ListItem instances.
     */
    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindCategory((MediaViewHolder) holder, (ListItem) item);
    }

    /**
     * Routes to createItemViewHolder, whose default branch must call super.onCreateDefViewHolder. Calling onCreateDefViewHolder there
     * would recurse forever.
     */
    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Sends RecyclerView's own creation call through the same factory as onCreateDefViewHolder, so
     * both entry points yield the same holder classes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The cast requires every holder in this list to be a MediaViewHolder. The base recycling runs
     * through recycleViewHolder.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((MediaViewHolder) holder);
    }

    /**
     * Each view type is mapped to a layout for the base adapter. TYPE_GIF never reaches the base
     * inflation, because createItemViewHolder inflates that same layout itself.
     */
    public CategoryAdapter(List data) {
        super(data);
        addItemType(TYPE_TITLE, R.layout.item_gif_categorylist_one);
        addItemType(TYPE_GIF, R.layout.topic_grid_gifitem_item);
        addItemType(TYPE_PACKAGES, R.layout.item_gif_categorylist_two);
    }

    /**
     * A checked item is made INVISIBLE, so it keeps its space in the layout, and gets no content
     * and no new listeners. Any other item is made visible again, because a recycled view may have
     * been hidden by an earlier bind.
     */
    protected void bindCategory(MediaViewHolder holder, ListItem listItem) {
        GifPackageJson pack = listItem.gifPackage;
        if (listItem.checked) {
            holder.getConvertView().setVisibility(View.INVISIBLE);
        } else {
            holder.getConvertView().setVisibility(View.VISIBLE);
            holder.getConvertView().setOnClickListener(this);
            holder.getConvertView().setOnLongClickListener(this);
            // The branch follows the holder's view type, not the item, so each item's type must
            // match the data it carries.
            switch (holder.getItemViewType()) {
                // Shows the package text and pack_cnt followed by a fixed suffix.
                case TYPE_TITLE:
                    ((TextView) holder.getView(R.id.category_name)).setText(pack.text);
                    ((TextView) holder.getView(R.id.category_num)).setText(pack.pack_cnt + "\u4e2a\u8868\u60c5\u5305");
                    break;

                case TYPE_PACKAGES:
                    TextView leftPack = (TextView) holder.getView(R.id.name_1);
                    TextView midPack = (TextView) holder.getView(R.id.name_2);
                    TextView rightPack = (TextView) holder.getView(R.id.name_3);
                    // An empty package list collapses the row with GONE. Otherwise the row is
                    // shown again, because a recycled row may have been collapsed.
                    if (pack.packages.size() == 0) {
                        holder.getConvertView().setVisibility(View.GONE);
                    } else {
                        holder.getConvertView().setVisibility(View.VISIBLE);
                    }
                    // Fills up to three name slots and writes two spaces into the unused ones, so
                    // names left over from a recycled row are overwritten. For example, two
                    // packages fill the left and middle slots and blank the right one.
                    if (pack.packages.size() >= 1) {
                        leftPack.setText(pack.packages.get(0).categoryName);
                    } else {
                        leftPack.setText("  ");
                    }
                    if (pack.packages.size() >= 2) {
                        midPack.setText(pack.packages.get(1).categoryName);
                    } else {
                        midPack.setText("  ");
                    }
                    if (pack.packages.size() >= 3) {
                        rightPack.setText(pack.packages.get(2).categoryName);
                    } else {
                        rightPack.setText("  ");
                    }

                    break;


                // startIndex picks a single entry of pack.packages and must be below its size. The
                // cast works because createItemViewHolder builds a CategoryViewHolder for this
                // type. A null URL skips the display call.
                case TYPE_GIF:
                    CategoryViewHolder gridViewHolder = (CategoryViewHolder) holder;
                    int index = ((GifGridItem) listItem).startIndex;
                    GifItem item = pack.packages.get(index);
                    String url = getItemUrl(item);
                    if (url != null) {
                        gridViewHolder.photoView.displayImage(url);
                    }
                    break;
            }
        }
    }

    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MediaViewHolder viewHolder;
        switch (viewType) {
            case TYPE_GIF:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_grid_gifitem_item, parent, false);
                viewHolder = new CategoryViewHolder(view);
                break;

            default:
                // The cast requires the base adapter to build MediaViewHolder instances for the
                // title and package types.
                viewHolder = (MediaViewHolder) super.onCreateDefViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onCategoryClick(view);
        }
    }

    /**
     * Returning true marks the long press as consumed, so the row does not also report a click
     * when the finger lifts.
     */
    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onCategoryLongClick(view);
        }
        return true;
    }

    /**
     * Hook for the URL of a GIF cell. It delegates to GifItem.getUrl and can be overridden.
     */
    public String getItemUrl(GifItem item) {
        return item.getUrl();
    }

    /**
     * Entry point for the base recycling, reached from onViewRecycled.
     */
    public void recycleViewHolder(MediaViewHolder holder) {
        super.onViewRecycled(holder);
    }


    public class CategoryViewHolder extends MediaViewHolder {

        public View cardView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.photoView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            // Lets the image view decode animated GIFs and show the same placeholder while loading
            // and on error.
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            this.photoView.setOptions(options);
            this.cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams params = cardView.getLayoutParams();
            // Three square cells per row. For example, a 1080 px screen where dpToPx(54) gives 162
            // yields (1080 - 162) / 3 = 306 px for both height and width.
            params.height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(54.0F)) / 3;
            params.width = params.height;
            this.cardView.setLayoutParams(params);
        }
    }
}
