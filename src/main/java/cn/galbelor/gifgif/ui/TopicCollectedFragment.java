/*
 * Lists the topics the user has collected in a three-column grid and reloads them from
 * SharedHolder's collection store every time the fragment resumes. onCreateView registers with
 * EventBus, binds the views, turns off refresh and load-more, and builds a TopicAdapter over the
 * shared items list. onResume then refills that list in place and shows or hides the empty tip.
 * Taps on rows open a preview or the details page. LikeEvents from other screens update the stored
 * counts, and onDestroyView unregisters from EventBus.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.ui.adapter.GridCardDecoration;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.listener.LikeEvent;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收藏页面
 */
public class TopicCollectedFragment extends PageTrackingFragment {

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tip_empty)
    View tip_empty;

    /**
     * This is the same list the adapter renders, so it is always refilled in place with clear and
     * addAll. If it were reassigned after initRecycler, the adapter would keep showing the old
     * list.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    private TopicAdapter adapter;
    private GridLayoutManager layoutManager;

    public static TopicCollectedFragment newInstance() {
        return new TopicCollectedFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so LikeEvents are delivered only
        // while the view exists.
        EventBus.getDefault().register(this);
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_topic, null);
        // ButterKnife fills the bound fields here, before initRefresh and initRecycler use them.
        ButterKnife.bind(this, rootView);
        initRefresh();
        initRecycler();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // 重新加载收藏的帖子
        items.clear();
        // The list is rebuilt from the collection store on each resume, so counts that
        // onTopicUpdated saved while another screen was on top show up here.
        items.addAll(TopicFragment.toItems(SharedHolder.getCollectionStore().getTopics()));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.expandAll();
        }
        // The empty tip shows only when the adapter exists and has no rows. If the adapter is
        // null, the tip is hidden.
        if (adapter != null && adapter.getItemCount() == 0) {
            tip_empty.setVisibility(View.VISIBLE);
        } else {
            tip_empty.setVisibility(View.GONE);
        }
    }

    private void initRefresh() {
        // Pull-to-refresh and load-more are both off, because the only data source is the local
        // store read in onResume.
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadmore(false);
    }

    private void initRecycler() {
        // This replaces the field initializer's list. The adapter created next must share this
        // same instance, and onResume() relies on that.
        items = new ArrayList<>();
        adapter = new TopicAdapter(items);
        adapter.bindToRecyclerView(recyclerview);
        adapter.deletable = false;
        adapter.setListener(new TopicAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition gives -1 for a view with no adapter position. The upper
                // bound rejects positions past the current list.
                int position = recyclerview.getChildAdapterPosition(v);
                if (position > -1 && position < items.size()) {
                    ListItem item = items.get(position);
                    // An unchecked gif cell opens the preview, or the details page for the
                    // overflow cell. Every other row, checked cells included, opens details and
                    // logs an analytics event.
                    if (item.getItemType() == TopicAdapter.TYPE_GIF_GRID && !item.checked) {
                        GifGridItem gridItem = (GifGridItem) item;

                        // The cell at index 8 of a topic with more than 9 gifs opens details
                        // instead of the preview. A 12-gif topic tapped at its ninth cell goes to
                        // details, while a topic with exactly 9 gifs previews that cell.
                        if (gridItem.startIndex == 8 && item.topic.gifItemList.size() > 9) {
                            TopicDetailsActivity.start(getActivity(), item.topic, true);
                            //统计事件
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tag", "tag5:点击更多");
                            MobclickAgent.onEvent(FeedbackAPI.mContext, "gg_event_post_recommend", map);
                        } else {
                            // The preview starts at the tapped cell's startIndex within the
                            // topic's full gif list.
                            TopicPicPreviewActivity.launchFromFragment(
                                    TopicCollectedFragment.this
                                    , item.topic.gifItemList
                                    , gridItem.startIndex);
                        }
                    } else {
                        TopicDetailsActivity.start(getActivity(), item.topic, true);
                        //统计事件
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tag", "tag4:点击文本内容");
                        MobclickAgent.onEvent(getActivity(), "gg_event_post_recommend", map);
                    }
                }
            }

            @Override
            public void onItemLongClick(View v) {
            }
        });
        // Three columns. The lookup below gives a type 2 gif cell one column, so three cells share
        // a row. Any other type gets layoutManager.getSpanCount().
        layoutManager = new GridLayoutManager(getActivity(), 3);

        // The spacing values are given in dp and converted to pixels for the current screen.
        final GridCardDecoration decoration = new GridCardDecoration(DisplayUtils.dpToPx(9.0F),
                DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(9.0F));
        recyclerview.addItemDecoration(decoration);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return viewType == TopicAdapter.TYPE_GIF_GRID ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(layoutManager);
        // Runs after the adapter and layout manager are attached. onResume repeats it after each
        // reload.
        adapter.expandAll();
    }

    /**
     * Delivered on the main thread. This only updates and saves the stored collected topics. The
     * visible rows change on the next onResume() reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicUpdated(LikeEvent event) {
        // Matching continues past the first hit, so every stored topic with this id gets the new
        // counts, and the store is saved once per match.
        for (TopicJson json : SharedHolder.getCollectionStore().getTopics()) {
            if (event.topicId == json.id) {
                json.likeCnt = event.likeCnt;
                json.collectedCnt = event.collectedCnt;
                json.replyCnt = event.replyCnt;
                json.hasLike = event.hasLike;
                SharedHolder.getCollectionStore().saveTopics();
            }
        }
    }

}
