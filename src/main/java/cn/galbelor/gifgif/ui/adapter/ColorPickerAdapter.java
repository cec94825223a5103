/*
 * Backs a grid of nine color swatches for text editing. A swatch's position indexes three parallel
 * arrays: background drawables, text colors and outline colors. selectedIndex decides which swatch
 * draws the selection mark. Clicks and long clicks on any swatch are forwarded to one optional
 * listener.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galbelor.gifgif.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private int[] bgDrawables = new int[]{R.drawable.bg_color_edit_1, R.drawable.bg_color_edit_2, R.drawable.bg_color_edit_3,
            R.drawable.bg_color_edit_4, R.drawable.bg_color_edit_5, R.drawable.bg_color_edit_6, R.drawable.bg_color_edit_7,
            R.drawable.bg_color_edit_8, R.drawable.bg_color_edit_9};
    /**
     * Public so callers can look up the text and outline color for the chosen position. They need
     * at least as many entries as bgDrawables, which sets the item count.
     */
    public int[] textColors = new int[]{R.color.edit_text_color1, R.color.edit_text_color2, R.color.edit_text_color3,
            R.color.edit_text_color4, R.color.edit_text_color5, R.color.edit_text_color6, R.color.edit_text_color7,
            R.color.edit_text_color8, R.color.edit_text_color9};
    public int[] outlineColors = new int[]{R.color.edit_text_outline_color1, R.color.edit_text_outline_color2, R.color.edit_text_outline_color3,
            R.color.edit_text_outline_color4, R.color.edit_text_outline_color5, R.color.edit_text_outline_color6, R.color.edit_text_outline_color7,
            R.color.edit_text_outline_color8, R.color.edit_text_outline_color9};
    /**
     * Setting this does not redraw anything. Rows show the change only on their next bind, so the
     * caller must notify the adapter.
     */
    public int selectedIndex = 0;

    private OnColorClickListener listener = null;

    public interface OnColorClickListener {
        void onColorClick(View paramView);

        void onColorLongClick(View paramView);
    }


    class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.swatch = (ImageView) itemView.findViewById(R.id.item_btn_color);
        }
    }

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is the click and long-click listener of each created swatch. The
        // listener therefore receives the swatch view, not its position.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_edit_color_item, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-selected swatches get a null image so that a recycled view does not keep the
        // selection mark. The background always comes from bgDrawables at the same position.
        if (selectedIndex == position) {
            ((ColorViewHolder) holder).swatch.setImageResource(R.drawable.select_color);
        } else {
            ((ColorViewHolder) holder).swatch.setImageBitmap(null);
        }
        ((ColorViewHolder) holder).swatch.setBackgroundResource(bgDrawables[position]);
    }

    @Override
    public int getItemCount() {
        return bgDrawables.length;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onColorClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onColorLongClick(view);
        }
        // Returning false leaves the long press unconsumed, so the view may still deliver a click
        // when the finger lifts.
        return false;
    }
}
