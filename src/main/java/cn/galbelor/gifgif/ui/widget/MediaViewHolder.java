/*
 * Item holder for a BaseViewHolder-based adapter with public slots for an image, an icon and a
 * container view; the constructor only passes the item view up.
 */
package cn.galbelor.gifgif.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;

import me.xiaopan.sketch.SketchImageView;

public class MediaViewHolder extends BaseViewHolder {

    public SketchImageView photoView;
    public ImageView iconView;
    public View containerView;
    private TextView titleView;

    public MediaViewHolder(View view) {
        super(view);
    }
}
