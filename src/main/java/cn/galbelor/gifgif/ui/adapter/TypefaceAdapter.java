/*
 * Backs a row of five typeface buttons for text editing. A position indexes a normal icon, a
 * selected icon and a Typeface slot. The button at selectedIndex shows its highlighted icon. A
 * button whose typeface slot is still null shows a download icon. Clicks and long clicks go
 * through the adapter to one optional listener.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.gifgif.R;

public class TypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    /**
     * The normal and selected icon arrays are parallel. The item count comes from selectedIcons,
     * so both need the same length.
     */
    private int[] normalIcons = new int[]{R.drawable.typeface_default, R.drawable.typeface_cute, R.drawable.typeface_kai, R.drawable.typeface_yuan, R.drawable.typeface_hei};
    private int[] selectedIcons = new int[]{R.drawable.typeface_default_hl, R.drawable.typeface_cute_hl, R.drawable.typeface_kai_hl, R.drawable.typeface_yuan_hl, R.drawable.typeface_hei_hl};
    public static String[] fontFiles = new String[]{"mengti.ttf", "haiti.ttf", "cuyuan.ttf", "heiti.ttf"};
    /**
     * Five slots, each null until a caller fills it. A filled slot hides that button's download
     * icon on its next bind.
     */
    public Typeface[] typefaces = new Typeface[5];
    /**
     * Changing this redraws nothing until the rows are bound again.
     */
    public int selectedIndex = 0;

    private OnTypefaceClickListener listener = null;

    public interface OnTypefaceClickListener {
        void onTypefaceClick(View paramView);

        void onTypefaceLongClick(View paramView);
    }

    class TypefaceViewHolder extends RecyclerView.ViewHolder {

        private final ImageView typefaceIcon;
        private final ImageView downloadIcon;

        public TypefaceViewHolder(View itemView) {
            super(itemView);
            this.typefaceIcon = (ImageView) itemView.findViewById(R.id.btn_typeface);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.icon_text_download);
        }
    }

    public TypefaceAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnTypefaceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is the click and long-click listener of each created button. The
        // listener receives the view, not its position.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_edit_typeface_item, parent, false);
        TypefaceViewHolder holder = new TypefaceViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (selectedIndex == position) {
            ((TypefaceViewHolder) holder).typefaceIcon.setImageResource(selectedIcons[position]);
        } else {
            ((TypefaceViewHolder) holder).typefaceIcon.setImageResource(normalIcons[position]);
        }
        // Both visibility states are set explicitly, so a recycled row does not keep the previous
        // row's download icon.
        if (typefaces[position] != null) {
            ((TypefaceViewHolder) holder).downloadIcon.setVisibility(View.GONE);
        } else {
            ((TypefaceViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return selectedIcons.length;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onTypefaceClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onTypefaceLongClick(view);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
