/*
 * Binds a grid of selectable GIFs whose ninth cell can carry a "+N" overlay for items not shown.
 * getItemUrl supplies a 250×250 resized URL for each item.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;

import java.util.ArrayList;

public class MoreGifAdapter extends GifSelectAdapter {
    public TopicJson topic;
    public int moreCount;

    public MoreGifAdapter(Activity activity, ArrayList<GifItem> list) {
        super(activity, list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View layoutMore = ((SelectableGifViewHolder) holder).cardView.findViewById(R.id.layout_more);
        // Only position 8, the ninth cell, gets the overlay, and only while moreCount is positive;
        // for example, moreCount 5 shows "+ 5".
        if (moreCount > 0 && position == 8) {
            layoutMore.setVisibility(View.VISIBLE);
            TextView gifAllNum = (TextView) layoutMore.findViewById(R.id.gif_all_num);
            gifAllNum.setText("+ " + moreCount);
        } else {
            layoutMore.setVisibility(View.GONE);
        }

        // With a null url the parent binding is skipped, so only the overlay state set above
        // applies.
        if (items.get(position).url != null) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public String getItemUrl(GifItem item) {
        // Uses the same resize query suffix that TopicAdapter.resolveGifUrl appends.
        return item.getUrl() + "?x-oss-process=image/resize,w_250,h_250";
    }
}
