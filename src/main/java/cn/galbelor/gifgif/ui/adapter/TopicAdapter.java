/*
 * Drives a multi-type RecyclerView of ListItem rows: TYPE_TOPIC_ONE rows show author, text and a
 * delete button, TYPE_GIF_GRID cells show one GIF each, and TYPE_TOPIC_TWO rows show collect, like
 * and reply counts. Both library hooks, convert for binding and the two create methods, route into
 * bindTopicItem and createItemViewHolder. Row clicks go to an optional OnItemActionListener,
 * except for the delete button, which confirms in a dialog, calls FeedApi.deletePost and then
 * removes the topic's rows from mData. Collect and like buttons edit the bound TopicJson and
 * CollectionStore in place and report analytics events. The deleting flag is shared across clicks,
 * so only one delete request runs at a time.
 */
package cn.galbelor.gifgif.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.image.ImageCache;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.ui.widget.MediaViewHolder;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;
import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.xiaopan.sketch.SketchImageView;

public class TopicAdapter extends com.chad.library.adapter.base.BaseMultiItemQuickAdapter implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = TopicAdapter.class.getSimpleName();
    /**
     * View type ids used by the switches in bindTopicItem and createItemViewHolder, and registered
     * with layouts in the constructor.
     */
    public static final int TYPE_TOPIC_ONE = 0;
    public static final int TYPE_TOPIC_TWO = 1;
    public static final int TYPE_GIF_GRID = 2;

    private OnItemActionListener listener = null;
    public boolean selectable;
    /**
     * When true, hides the hot-comment marker on TYPE_TOPIC_ONE rows and the "+N" overlay on grid
     * cells.
     */
    public boolean hideComments = false;
    /**
     * Together with me == 1, decides whether the delete button appears.
     */
    public boolean deletable = true;
    /**
     * True while a delete request is in flight; onClick refuses a second delete until onNext,
     * onCompleted or onError clears it.
     */
    private boolean deleting;

    public interface OnItemActionListener {
        void onItemClick(View v); //单击事件

        void onItemLongClick(View v);
    }

    /**
     * Each view type is paired with its layout; TYPE_GIF_GRID is inflated separately in
     * createItemViewHolder so that it gets its own holder class.
     */
    public TopicAdapter(List data) {
        super(data);
        addItemType(TYPE_TOPIC_ONE, R.layout.item_topic_one);
        addItemType(TYPE_GIF_GRID, R.layout.topic_grid_gifitem_item);
        addItemType(TYPE_TOPIC_TWO, R.layout.item_topic_two);
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder holder, Object o) {
        bindTopicItem((MediaViewHolder) holder, (ListItem) o);
    }

    @Override
    public com.chad.library.adapter.base.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        onHolderRecycled((MediaViewHolder) holder);
    }

    protected void bindTopicItem(MediaViewHolder holder, ListItem item) {
        TopicJson topicJson = item.topic;
        // Listeners are set again on every bind; onClick forwards anything that is not the delete
        // button to the OnItemActionListener.
        holder.getConvertView().setOnClickListener(this);
        holder.getConvertView().setOnLongClickListener(this);
        switch (holder.getItemViewType()) {
            case TYPE_TOPIC_ONE:
                // The hot-comment marker shows only when isReply is 1 and comments are not hidden;
                // otherwise it is set to GONE so reused holders don't keep it.
                if (topicJson.isReply == 1 && !hideComments) {
                    holder.getView(R.id.topic_hot_comment).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.topic_hot_comment).setVisibility(View.GONE);
                }

                // Delete shows only for the user's own topic (me == 1) when deletable is set, and
                // never on row 0 of a CommentTopicAdapter. The tag carries holder.getConvertView(), so the
                // position is looked up when the dialog is confirmed, not at bind time.
                if (topicJson.me == 1 && !(this instanceof CommentTopicAdapter && holder.getPosition() == 0) && deletable) {
                    holder.getView(R.id.topic_button_delete).setOnClickListener(this);
                    holder.getView(R.id.topic_button_delete).setTag(holder.getConvertView());
                    holder.getView(R.id.topic_button_delete).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.topic_button_delete).setVisibility(View.GONE);
                }

                ((SimpleGifView) holder.getView(R.id.icon_face)).displayImage(topicJson.faceurl);
                ((TextView) holder.getView(R.id.topic_name)).setText(topicJson.name);
                // TextUtils.isEmpty treats null as empty, so missing text also hides the view.
                if (TextUtils.isEmpty(topicJson.text)) {
                    holder.getView(R.id.topic_text).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.topic_text).setVisibility(View.VISIBLE);
                    ((TextView) holder.getView(R.id.topic_text)).setText(topicJson.text);
                }
                break;
            case TYPE_TOPIC_TWO:
                TextView collectedBtn = (TextView) holder.getView(R.id.topic_collected_btn);
                TextView likeBtn = (TextView) holder.getView(R.id.topic_like_btn);
                TextView followNumView = (TextView) holder.getView(R.id.topic_follow_num);
                // One shared listener handles both buttons; it reads the row position back from
                // the tag set below.
                collectedBtn.setOnClickListener(actionClickListener);
                likeBtn.setOnClickListener(actionClickListener);

                // Collected state comes from CollectionStore's set of topic ids at bind time, not
                // from the topic JSON.
                if (CollectionStore.getInstance().getCollectTopicIds().contains(topicJson.id)) {
                    collectedBtn.setSelected(true);
                    collectedBtn.setText("已收藏");
                } else {
                    collectedBtn.setSelected(false);
                    collectedBtn.setText("收藏");
                }
                // The tag stores the position at bind time; actionClickListener passes it to
                // getItem.
                collectedBtn.setTag(holder.getPosition());

                if (topicJson.hasLike == 1) {
                    likeBtn.setSelected(true);
                } else {
                    likeBtn.setSelected(false);
                }
                // The raw likeCnt is shown here, while the click handler clamps negative counts to
                // 0.
                likeBtn.setText(topicJson.likeCnt + "");
                likeBtn.setTag(holder.getPosition());

                if (topicJson.isReply == 1) {
                    followNumView.setText("跟图 " + topicJson.replyCnt);
                } else {
                    followNumView.setText("跟图 " + topicJson.replyCnt);
                }
                break;
            case TYPE_GIF_GRID:
                // The cast holds because createItemViewHolder builds a GifGridViewHolder for this
                // type, and grid rows carry GifGridItem data.
                GifGridViewHolder gifGridViewHolder = (GifGridViewHolder) holder;
                GifGridItem gifGridItem = (GifGridItem) item;
                ViewGroup.LayoutParams lp = gifGridViewHolder.cardView.getLayoutParams();
                // Layout params change only when the cell size differs, which avoids a needless
                // relayout from setLayoutParams on every bind.
                if (lp.height != gifGridItem.cellSize) {
                    lp.height = gifGridItem.cellSize;
                    lp.width = lp.height;
                    gifGridViewHolder.cardView.setLayoutParams(lp);
                }

                // Checked cells hide card_view_2 and return before any image is resolved or
                // loaded.
                if (gifGridItem.checked) {
                    gifGridViewHolder.getView(R.id.card_view_2).setVisibility(View.INVISIBLE);
                    break;
                }
                gifGridViewHolder.getView(R.id.card_view_2).setVisibility(View.VISIBLE);

                // startIndex picks which GIF of the topic's gifItemList this cell shows.
                int index = gifGridItem.startIndex;
                GifItem gifItem = topicJson.gifItemList.get(index);
                // resolveGifUrl also sets gifItem.isShowGif, which the branch below reads, so it
                // must run first.
                String gifUrl = resolveGifUrl(gifItem);

                if (!TextUtils.isEmpty(gifUrl)) {
                    View layoutMore = gifGridViewHolder.cardView.findViewById(R.id.layout_more);
                    // The overlay counts the GIFs beyond the first nine; for example, 12 GIFs put
                    // "+ 3" on the cell at index 8.
                    if (index == 8 && topicJson.gifItemList.size() > 9 && !hideComments) {
                        layoutMore.setVisibility(View.VISIBLE);
                        TextView gifAllNum = (TextView) layoutMore.findViewById(R.id.gif_all_num);
                        gifAllNum.setText("+ " + (topicJson.gifItemList.size() - 9));
                    } else {
                        layoutMore.setVisibility(View.GONE);
                    }
                    // isShowGif means the URL is a still first frame, so GIF decoding is turned
                    // off and the GIF tip icon is shown; otherwise the animated URL is decoded.
                    if (gifItem.isShowGif) {
                        gifGridViewHolder.photoView.getOptions().setDecodeGifImage(false);
                        gifGridViewHolder.gifTipView.setVisibility(View.VISIBLE);
                    } else {
                        gifGridViewHolder.photoView.getOptions().setDecodeGifImage(true);
                        gifGridViewHolder.gifTipView.setVisibility(View.GONE);
                    }
                    gifGridViewHolder.photoView.displayImage(gifUrl);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only TYPE_GIF_GRID is inflated here. Other types fall back to super.onCreateDefViewHolder with the layouts
     * paired in the constructor.
     */
    public MediaViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GIF_GRID:
                // attachToRoot is false because RecyclerView attaches the item view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_grid_gifitem_item, parent, false);
                return new GifGridViewHolder(view);

            default:
                return (MediaViewHolder) super.onCreateDefViewHolder(parent, viewType);
        }
    }

    // The raw supertype names no holder type, so the library's holders are made here.
    @Override
    protected com.chad.library.adapter.base.BaseViewHolder createBaseViewHolder(View view) {
        return new MediaViewHolder(view);
    }

    /**
     * Passing null turns off forwarding of row clicks and long clicks.
     */
    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topic_button_delete) {
            // A second tap while a delete is pending only shows a toast and opens no dialog.
            if (deleting) {
                ToastUtils.show("正在删除中");
                return;
            }

            new com.afollestad.materialdialogs.MaterialDialog.Builder(view.getContext())
                    .content(R.string.delete_post_tip)
                    .positiveText(R.string.delete)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog,
                                @NonNull com.afollestad.materialdialogs.DialogAction which) {
                            // The tag holds the row's convert view, so the position reflects the
                            // list as it is at confirm time; a detached view yields -1 and is
                            // rejected below.
                            int position = getRecyclerView().getChildAdapterPosition((View) view.getTag());
                            if (position < 0 || position >= mData.size())
                                return;
                            final ListItem item = (ListItem) getItem(position);
                            if (item == null) {
                                return;
                            }

                            // Set before the request, so taps made during the network call are
                            // refused.
                            deleting = true;
                            new FeedApi().deletePost(item.topic.id)
                                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new rx.Subscriber<BaseJson>() {
                                        @Override
                                        public void onNext(BaseJson baseJson) {
                                            deleting = false;
                                            List list = new ArrayList<>();
                                            int itemPosition = position;
                                            // From the clicked header row, the rows built for the
                                            // post are removed: the row and its sub-items. For
                                            // example, 4 GIFs and 2 empty slots remove 8 entries.
                                            int itemCount = item.getSubItems().size() - 1;
                                            // The loop removes itemCount + 2 entries, which is the
                                            // subitem count plus one.
                                            for (int i = itemPosition; i < itemPosition + itemCount + 2; i++) {
                                                list.add(TopicAdapter.this.getItem(i));
                                            }

                                            // The size before removal is needed to work out how
                                            // many rows after the removed block to mark as
                                            // changed.
                                            int listSize = TopicAdapter.this.mData.size();
                                            TopicAdapter.this.mData.removeAll(list);
                                            // Notify calls use itemPosition shifted by getHeaderLayoutCount(), not
                                            // the raw index into mData.
                                            itemPosition += TopicAdapter.this.getHeaderLayoutCount();
                                            // The topic's rows are notified as removed; the later
                                            // rows, which moved up, as changed.
                                            notifyItemRangeRemoved(itemPosition, list.size());
                                            // An emptied list also gets a full refresh.
                                            if ((TopicAdapter.this.mData == null ? 0 : TopicAdapter.this.mData.size()) == 0) {
                                                notifyDataSetChanged();
                                            }
                                            // The changed range covers the rows after the removed
                                            // block; for example, 20 rows, 8 removed and
                                            // itemPosition 4 mark 8 rows as changed.
                                            notifyItemRangeChanged(itemPosition, listSize - list.size() - itemPosition);
                                            ToastUtils.show("删除成功");
                                        }

                                        @Override
                                        public void onCompleted() {
                                            // Clearing the flag here as well keeps it from staying
                                            // set if onNext is never delivered.
                                            deleting = false;
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            // Clearing the flag on failure lets the user try the
                                            // delete again.
                                            deleting = false;
                                            t.printStackTrace();
                                            ToastUtils.show("删除失败");
                                        }
                                    });

                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else if (listener != null)
            listener.onItemClick(view);
    }

    /**
     * Toggles collect or like on the row's topic. Any view other than the collect button is
     * handled as the like button.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position that bindTopicItem stored on this button.
            int pos = (int) v.getTag();
            ListItem item = (ListItem) getItem(pos);
            TopicJson topic = item.topic;
            if (v.getId() == R.id.topic_collected_btn) {
                HashMap<String, String> map = new HashMap<>();
                // The button's selected state is taken as the current collect state, and each tap
                // flips it.
                if (v.isSelected()) {
                    // collectedCnt changes only on the in-memory topic; no view shows it here.
                    topic.collectedCnt--;
                    CollectionStore.getInstance().removeCollectTopic(topic);
                    v.setSelected(false);
                    TextView collectedBtn = (TextView) v;
                    collectedBtn.setText("收藏");
                    map.put("tag", "tag7:取消收藏点击次数");

                } else {
                    topic.collectedCnt++;
                    CollectionStore.getInstance().addCollectTopic(topic);
                    v.setSelected(true);
                    TextView collectedBtn = (TextView) v;
                    collectedBtn.setText("已收藏");
                    // A report is sent only when collecting; uncollecting updates just the store
                    // and analytics.
                    AppInfoUtils.reportCollect(topic.id, 0, "", "post");
                    map.put("tag", "tag6:收藏按钮点击次数");
                }
                MobclickAgent.onEvent(v.getContext(), "gg_event_post_recommend", map);

            } else {
                HashMap<String, String> map = new HashMap<>();
                if (v.isSelected()) {
                    // likeCnt can fall below 0 here, so the text is clamped to 0 for display.
                    topic.likeCnt--;
                    topic.hasLike = 0;
                    v.setSelected(false);
                    TextView likeBtn = (TextView) v;
                    likeBtn.setText(topic.likeCnt < 0 ? 0 + "" : topic.likeCnt + "");
                    // The second argument is 0 when a like is removed and 1 when one is added.
                    AppInfoUtils.reportLike(topic.id, 0);
                    map.put("tag", "tag11:取消点赞次数");


                } else {
                    topic.likeCnt++;
                    topic.hasLike = 1;
                    v.setSelected(true);
                    TextView likeBtn = (TextView) v;
                    likeBtn.setText(topic.likeCnt >= 0 ? topic.likeCnt + "" : 0 + "");
                    AppInfoUtils.reportLike(topic.id, 1);
                    map.put("tag", "tag10:点赞次数");

                }
                MobclickAgent.onEvent(v.getContext(), "gg_event_post_recommend", map);

            }
        }
    };

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so no click follows it.
        if (listener != null)
            listener.onItemLongClick(view);
        return true;
    }

    /**
     * Picks the still first frame (first_url) unless the network type is 1 or first_url is empty,
     * in which case it picks the animated url. A cached file for the resized animated URL
     * overrides this choice. The result always carries the 250×250 resize suffix, and isShowGif
     * records which image was chosen.
     */
    public String resolveGifUrl(GifItem gifItem) {
        String gifUrl = null;
        if (ApiConfig.getNetworkType(AppController.getInstance()) == 1 || TextUtils.isEmpty(gifItem.first_url)) {
            gifUrl = gifItem.url;
            gifItem.isShowGif = false;
        } else {
            gifUrl = gifItem.first_url;
            gifItem.isShowGif = true;
        }
        //如果拿静图发现已经有动图的缓存文件了  就直接用gif图
        if (ImageCache.hasCachedFile(gifItem.url + "?x-oss-process=image/resize,w_250,h_250")) {
            gifItem.isShowGif = false;
            gifUrl = gifItem.url;
        }
        // The suffix matches the key checked against the cache above, so images loaded once are
        // found again later.
        return gifUrl + "?x-oss-process=image/resize,w_250,h_250";
    }

    /**
     * Hook that subclasses can override to release per-holder resources before the library's
     * recycle handling runs.
     */
    public void onHolderRecycled(MediaViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Holder for grid cells: it sets up GIF decoding with placeholder images and sizes the card to
     * a third of the screen width minus 56dp.
     */
    public class GifGridViewHolder extends MediaViewHolder {

        public View cardView;
        public View gifTipView;

        public GifGridViewHolder(View itemView) {
            super(itemView);
            photoView = (SketchImageView) itemView.findViewById(R.id.gif_view);
            me.xiaopan.sketch.request.DisplayOptions options = new me.xiaopan.sketch.request.DisplayOptions();
            options.setDecodeGifImage(true);
            options.setLoadingImage(R.drawable.placeholder_image);
            options.setErrorImage(R.drawable.placeholder_image);
            photoView.setOptions(options);
            cardView = itemView.findViewById(R.id.card_view);
            ViewGroup.LayoutParams lp = cardView.getLayoutParams();
            // For example, a 1080px wide screen at density 3 gives (1080 − 168) / 3 = 304px;
            // bindTopicItem later replaces this with the item's cellSize when they differ.
            lp.height = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56.0F)) / 3;
            lp.width = lp.height;
            cardView.setLayoutParams(lp);
            gifTipView = itemView.findViewById(R.id.icon_gif_tip);
        }
    }
}
