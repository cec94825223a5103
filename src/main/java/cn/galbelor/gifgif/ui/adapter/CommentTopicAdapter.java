/*
 * Adapts the topic list for a comment screen: comments stay hidden from construction onward. On
 * TYPE_TOPIC_ONE rows, only the row at headerPosition shows a header with the reply count.
 * TYPE_TOPIC_TWO rows lose their follow-count view. After these changes, the shared TopicAdapter
 * binding runs.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.ui.widget.MediaViewHolder;

import java.util.List;

public class CommentTopicAdapter extends TopicAdapter {

    /**
     * Adapter position of the header row. It stays 0 until a caller sets it, and each bind
     * compares it with holder.getPosition().
     */
    public int headerPosition;

    public CommentTopicAdapter(List<ListItem> data) {
        super(data);
        hideComments = true;
    }

    @Override
    protected void bindTopicItem(MediaViewHolder holder, ListItem item) {
        if (holder.getItemViewType() == TYPE_TOPIC_ONE) {
            TextView header = (TextView) holder.getView(R.id.header);
            View commentArrow = holder.getView(R.id.comment_arrow);
            // The header and arrow must go GONE on other rows, because holders are reused. The
            // count comes from the topic at getItem(0), not the bound row.
            if (holder.getPosition() == headerPosition) {
                header.setVisibility(View.VISIBLE);
                commentArrow.setVisibility(View.VISIBLE);
                header.setText("跟图 （" + ((ListItem) getItem(0)).topic.replyCnt + ")");
            } else {
                header.setVisibility(View.GONE);
                commentArrow.setVisibility(View.GONE);
            }
        }
        if (holder.getItemViewType() == TYPE_TOPIC_TWO) {
            holder.getView(R.id.topic_follow_num).setVisibility(View.GONE);
        }
        super.bindTopicItem(holder, item);
    }

}
