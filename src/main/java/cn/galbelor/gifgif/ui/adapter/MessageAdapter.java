/*
 * Shows messages in a list where a row is either a full message entry or, for the final item when
 * flagged ismore, a single "more" button. Taps and long presses on any row are passed to the
 * MessageItemClickListener as the row View.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.message.Message;
import cn.galbelor.gifgif.utils.TimeUtils;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

import me.xiaopan.sketch.SketchImageView;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Shared with the caller: the constructor stores the list passed in, not a copy.
     */
    public ArrayList<Message> messages = new ArrayList<>();

    public int itemHeight;

    public MessageAdapter(Activity activity, ArrayList<Message> ss) {
        super();
        this.activity = activity;
        this.messages = ss;
    }

    public void setItemListener(MessageItemClickListener listener) {
        this.itemListener = listener;
    }

    private Activity activity;

    private MessageItemClickListener itemListener = null;

    public interface MessageItemClickListener {
        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.message_item, parent, false);

        MessageViewHolder vholder = new MessageViewHolder(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        return vholder;
    }

    public class MessageViewHolder extends BaseViewHolder {

        public final SketchImageView imageView;
        public final SketchImageView userFaceView;
        public TextView nameView;
        public TextView textView;
        public TextView timeView;
        public ImageView typeView;
        private final View moreButton;
        private final View infoLayout;

        public MessageViewHolder(View itemView) {
            super(itemView);
            // A single options object is shared by the avatar and the message image, so both
            // decode GIFs and use the same placeholder.
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            userFaceView = (SketchImageView) itemView.findViewById(R.id.message_user_face);
            imageView = (SketchImageView) itemView.findViewById(R.id.message_image);
            userFaceView.setOptions(options);
            imageView.setOptions(options);

            nameView = (TextView) itemView.findViewById(R.id.message_user_name);
            textView = (TextView) itemView.findViewById(R.id.message_text);
            timeView = (TextView) itemView.findViewById(R.id.message_time);
            typeView = (ImageView) itemView.findViewById(R.id.message_type);
            moreButton = itemView.findViewById(R.id.btn_more);
            infoLayout = itemView.findViewById(R.id.message_info_layout);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder viewHolder = (MessageViewHolder) holder;
        Message message = messages.get(position);
        // A row becomes the "more" button only when its message is flagged ismore and it is also
        // the last item. A flagged message anywhere else is drawn as a normal entry.
        if (!message.ismore || position != getItemCount() - 1) {
            viewHolder.moreButton.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
            // The type icon is hidden first on every bind because holders are recycled. Only type
            // 1 messages whose data type is 0 or 1 show it again.
            viewHolder.typeView.setVisibility(View.GONE);
            if (message.data != null) {
                viewHolder.imageView.displayImage(message.data.url);
                viewHolder.userFaceView.displayImage(message.data.face);
                viewHolder.nameView.setText(message.data.name);
                if (message.type == 1) {
                    if (message.data.type == 0) {
                        viewHolder.typeView.setVisibility(View.VISIBLE);
                        viewHolder.typeView.setImageResource(R.drawable.message_recommend);
                    } else if (message.data.type == 1) {
                        viewHolder.typeView.setVisibility(View.VISIBLE);
                        viewHolder.typeView.setImageResource(R.drawable.message_delete);
                    }
                }
            }
            viewHolder.textView.setText(message.text);
            // message.time is in seconds. Multiplying by the long 1000L avoids int overflow, which
            // would occur for any value above 2,147,483 seconds.
            viewHolder.timeView.setText(TimeUtils.formatTime(
                    message.time * 1000L,
                    System.currentTimeMillis()));
        } else {
            // The button row hides the info layout and leaves the other views as they were.
            viewHolder.moreButton.setVisibility(View.VISIBLE);
            viewHolder.infoLayout.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        return messages.size();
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
        // Consumes the long press so that no click follows.
        return true;
    }

}
