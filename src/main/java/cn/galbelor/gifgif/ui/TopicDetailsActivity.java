/*
 * Shows one post and its follow-up replies as grouped grid rows, pages more rows in from FeedApi,
 * and keeps a sticky reply-count header in step with scrolling. start() passes the post as a
 * serialized extra. onCreate binds views and wires the header and refresh, then initRecycler
 * builds the adapter and requests the first page. Each page passes through handleTopicPage, which
 * replaces or appends rows in items; on a reload it also sets adapter.headerPosition, which the
 * scroll listener compares against. Leaving by the back key or header back posts a LikeEvent with
 * the post's counts, and a NewTopicEvent appends a newly published reply.
 */
package cn.galbelor.gifgif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.json.TopicListJson;
import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.ui.adapter.CommentTopicAdapter;
import cn.galbelor.gifgif.ui.adapter.GridCardDecoration;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.GroupItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.ui.list.TopicHeaderItem;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ShareLauncher;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.LikeEvent;
import cn.galbelor.gifgif.utils.listener.NewTopicEvent;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class TopicDetailsActivity extends StatusBarActivity {

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;

    @BindView(R.id.header)
    TextView header;

    @BindView(R.id.comment_arrow)
    View comment_arrow;

    @BindView(R.id.refresh_load)
    View refresh_load;

    @BindView(R.id.btn_publish_post)
    View btn_publish_post;

    public String cacheKey = "topic_cache";

    private CommentTopicAdapter adapter;
    private GridLayoutManager layoutManager;
    private FeedApi topicApi;
    private TopicJson topic;

    /**
     * Copied from each page's more flag. A value of 1 lets a scroll to the end request the next
     * page; any other value shows the no-more toast.
     */
    private int moreState;
    private boolean loading;
    /**
     * Set on every scroll and read when scrolling stops, to tell whether the last row is on
     * screen.
     */
    private int lastVisiblePosition;
    private boolean hasLoaded;
    /**
     * Cleared after the first page of a reply post has been scrolled into place, so later pages
     * and refreshes don't scroll again.
     */
    private boolean firstLoad = true;
    /**
     * The cursor returned with the last page, which is passed back to load the next page. While it
     * is 0, the no-more toast is not shown.
     */
    public int offset;
    private boolean noMoreShown;

    private ArrayList<ListItem> items = new ArrayList<>();

    /**
     * The topic is sent as a Serializable extra, and initRecycler reads it back with
     * getSerializableExtra.
     */
    public static void start(Context context, TopicJson item, boolean isShowCollectedNum) {
        Intent intent = new Intent(context, TopicDetailsActivity.class);
        intent.putExtra("topic", item);
        intent.putExtra("isShowCollectedNum", isShowCollectedNum);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        initRecycler();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_details;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // A pull-down requests the first page with cursor 0, which makes handleTopicPage clear
            // and rebuild every row.
            loadTopics(0, 0);
            //统计事件
            HashMap<String, String> map = new HashMap<>();
            map.put("tag", "tag2:下拉刷新次数");
            MobclickAgent.onEvent(TopicDetailsActivity.this, "gg_event_post_recommend", map);

        }
    };

    // 把当前帖子的最新计数通知给其他页面
    protected void postCollectedUpdate() {

        // Row 0 is the first topic's group, and headerPosition points at the reply header row.
        // Either row can carry the opened post's counts.
        TopicJson updatedTopic = items.size() > 0 ? items.get(0).topic : null;
        TopicJson headerTopic = items.size() > adapter.headerPosition ? items.get(adapter.headerPosition).topic : null;
        // Nothing is posted when no loaded row is the opened post (load failed, offline).
        if ((updatedTopic == null || updatedTopic.id != topic.id) && (headerTopic == null || headerTopic.id != topic.id)) return;

        LikeEvent event = new LikeEvent();
        // Counts are copied only from rows whose topic id matches the opened topic.
        if (updatedTopic != null && updatedTopic.id == topic.id) {
            event.collectedCnt = updatedTopic.collectedCnt;
            event.replyCnt = updatedTopic.replyCnt;
            event.likeCnt = updatedTopic.likeCnt;
            event.hasLike = updatedTopic.hasLike;
        }
        // When both rows match, the header row's collected count, like count and like flag replace
        // those copied above. The reply count still comes from row 0.
        if (headerTopic != null && headerTopic.id == topic.id) {
            event.collectedCnt = headerTopic.collectedCnt;
            event.likeCnt = headerTopic.likeCnt;
            event.hasLike = headerTopic.hasLike;
            event.replyCnt = updatedTopic.replyCnt;

        }
        event.topicId = topic.id;
        EventBus.getDefault().post(event);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press posts the update, so one press posts once. The
        // event still reaches super, so normal back handling runs.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            postCollectedUpdate();
        }

        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        btn_publish_post.setVisibility(View.VISIBLE);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postCollectedUpdate();
                // When HomePageActivity.active is false, MainActivity is started before this
                // screen finishes.
                if (!HomePageActivity.active) {
                    MainActivity.start(TopicDetailsActivity.this);
                }
                finish();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("帖子详情");
        findViewById(R.id.header_right).setVisibility(View.GONE);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setEnableLoadmore(false);
        // Tracks an event when the intent carries notice set to true.
        if (getIntent().getBooleanExtra("notice", false)) {
            EventTracker.track("push点开次数", "gg_event_push_click");
        }
    }

    private void initRecycler() {
        // Must be read before loadTopics below, which takes the post and reply ids from this
        // topic.
        topic = (TopicJson) getIntent().getSerializableExtra("topic");
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last row visible. With 20 rows,
                // lastVisiblePosition 19 gives 19 + 1 >= 20. A more flag of 1 loads the page at
                // offset. Otherwise the no-more toast shows once, and never while offset is 0.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 >= layoutManager.getItemCount()) {
                    if (moreState == 1) {
                        // 加载更多
                        loadTopics(1, offset);

                        //统计事件
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tag", "tag3:上滑加载次数");
                        MobclickAgent.onEvent(TopicDetailsActivity.this, "gg_event_post_recommend", map);
                    } else {
                        if (!noMoreShown && offset != 0) {
                            ToastUtils.show("没有更多了");
                            noMoreShown = true;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // The sticky header and arrow show once layoutManager.findFirstVisibleItemPosition() reaches headerPosition,
                // and hide again below it.
                if (layoutManager.findFirstVisibleItemPosition() >= adapter.headerPosition) {
                    header.setVisibility(View.VISIBLE);
                    comment_arrow.setVisibility(View.VISIBLE);
                }

                if (layoutManager.findFirstVisibleItemPosition() < adapter.headerPosition) {
                    header.setVisibility(View.GONE);
                    comment_arrow.setVisibility(View.GONE);
                }
            }
        });
        items = new ArrayList<>();
        adapter = new CommentTopicAdapter(items);
        adapter.bindToRecyclerView(recyclerview);
        adapter.setListener(new TopicAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(View v) {
                int position = recyclerview.getChildAdapterPosition(v);
                if (position > -1 && position < items.size()) {
                    ListItem item = items.get(position);
                    // Only gif cells respond, opening the preview at the cell's startIndex. Other
                    // rows ignore taps here.
                    if (item.getItemType() == TopicAdapter.TYPE_GIF_GRID) {
                        GifGridItem gridItem = (GifGridItem) item;
                        TopicPicPreviewActivity.launch(
                                TopicDetailsActivity.this
                                , item.topic.gifItemList
                                , gridItem.startIndex);
                    }
                }
            }

            @Override
            public void onItemLongClick(View v) {
            }
        });
        layoutManager = new GridLayoutManager(this, 3);

        final GridCardDecoration adapterDecoration = new GridCardDecoration(DisplayUtils.dpToPx(9.0F),
                DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(9.0F));
        adapterDecoration.hasFooter = true;
        recyclerview.addItemDecoration(adapterDecoration);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return viewType == TopicAdapter.TYPE_GIF_GRID ? 1 : layoutManager.getSpanCount();
            }
        });
        recyclerview.setAdapter(adapter);
        recyclerview.setLayoutManager(layoutManager);
        topicApi = new FeedApi();
        loadTopics(0, 0);

        if (topic.isReply == 1) {
            EventTracker.track("tag12:跟图详情进入次数", "gg_event_post_recommend");
        }
    }

    private void loadTopics(final int mode, final int cursor) {

        // A reply asks for its source post plus its own id: id 57 with source_pid 12 calls
        // getPostDetail(12, 57, ...). A plain post sends its own id with reply id 0.
        int postId;
        int repId = 0;
        if (topic.isReply == 1) {
            postId = topic.source_pid;
            repId = topic.id;
        } else {
            postId = topic.id;
        }
        // Results are observed on the main thread because every callback below changes views.
        topicApi.getPostDetail(postId, repId, mode, cursor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onTopicsLoaded((TopicListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        // onLoadFinished also runs from onTopicsLoaded, so a successful load calls
                        // it twice. It only sets visibility and ends the refresh, so the second
                        // call leaves the same state.
                        onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof HttpException) {
                            ToastUtils.show(e.getMessage());

                            //请求服务器数据异常码
                            int exceptionCode = ((HttpException) e).getCode();
                            // Error code -3002 stops the refresh and hides the publish button. It
                            // then returns before onLoadFinished, so the retry view is not updated
                            // in that case.
                            if (exceptionCode == -3002) {
                                swipeRefreshLayout.finishRefresh();
                                btn_publish_post.setVisibility(View.GONE);
                                return;
                            }
                        } else if (!NetworkUtils.isNetworkAvailable(TopicDetailsActivity.this)) {
                            ToastUtils.show("网络不可用");
                        } else {
                            ToastUtils.show("网络不给力，请稍后重试");
                        }

                        onLoadFinished();
                    }

                    public void onTopicsLoaded(TopicListJson topicListJson) {
                        // A null page or a null topic list changes no rows, but the refresh is
                        // still ended.
                        if (topicListJson != null && topicListJson.mTopicJson != null) {
                            handleTopicPage(topicListJson, cursor);
                            if (!hasLoaded) {
                                hasLoaded = true;
                            }
                        }
                        onLoadFinished();
                    }
                });
    }

    private void onLoadFinished() {
        // An empty adapter shows the retry view. Tapping it calls autoRefresh, which runs
        // refreshListener and so loadTopics(0, 0). The click listener is set again on each empty
        // result.
        if (adapter != null && adapter.getItemCount() == 0) {
            refresh_load.setVisibility(View.VISIBLE);
            refresh_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRefreshLayout.autoRefresh();
                }
            });
        } else {
            refresh_load.setVisibility(View.GONE);
        }
        swipeRefreshLayout.finishRefresh();
    }

    private void handleTopicPage(TopicListJson json, int cursor) {
        loading = true;
        offset = json.offset;
        moreState = json.more;

        int preSize = items.size();
        // Cursor 0 replaces all rows. Any later cursor drops topics already shown and appends the
        // rest.
        if (cursor == 0) {
            items.clear();
            // The opened reply is moved before rows are built, so its group ends up at position 1.
            moveTopicToTop(json, topic);
            ArrayList<ListItem> dataItems = buildItems(json.mTopicJson, cursor);
            items.addAll(dataItems);
        } else {
            removeDuplicates(json);
            ArrayList<ListItem> dataItems = buildItems(json.mTopicJson, cursor);
            items.addAll(dataItems);
        }

        // A reload redraws everything and recomputes headerPosition. An appended page notifies
        // only the new range: preSize 10 with 3 new groups gives notifyItemRangeInserted(10, 3).
        if (cursor <= 0) {
            adapter.notifyDataSetChanged();
            if (items.size() > 0 && items.get(0).topic != null) {
                // headerPosition is the first topic's cell count plus 2: its gifs, and the blank
                // cell buildItems adds for 4. For example, 3 gifs gives 5 and 4 gifs gives 7.
                int gifs = items.get(0).topic.gifItemList.size();
                adapter.headerPosition = gifs + (gifs == 4 ? 1 : 0) + 1 + 1;
                header.setText("跟图 （" + items.get(0).topic.replyCnt + ")");
            }
        } else {
            adapter.notifyItemRangeInserted(preSize, items.size() - preSize);
        }

        adapter.expandAll();
        swipeRefreshLayout.finishRefresh();
        loading = false;
        // Only the first page of a reply post moves the view. With 2 adapter rows it
        // smooth-scrolls down 1000 px; otherwise it shows the sticky header and jumps to
        // headerPosition.
        if (topic.isReply == 1 && firstLoad) {
            if (adapter.getItemCount() == 2) {
                recyclerview.smoothScrollBy(0, 1000);
            } else {
                header.setVisibility(View.VISIBLE);
                comment_arrow.setVisibility(View.VISIBLE);
                recyclerview.scrollToPosition(adapter.headerPosition);
            }
            firstLoad = false;
        }

    }

    public ArrayList<ListItem> buildItems(List<TopicJson> dataItems, int mode) {
        // Cells split what is left of the screen after fixed margins. If the screen is 1080 px and
        // dpToPx(56) is 168, width is (1080 - 168) / 3 = 304. If dpToPx(45) is 135, twoItemWidth
        // is (1080 - 135) / 2 = 472, which is used for a topic with one gif.
        int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56.0F)) / 3;
        int twoItemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(45.0F)) / 2;


        ArrayList<ListItem> items = new ArrayList<>();
        for (int i = 0; i < dataItems.size(); i++) {
            TopicJson json = dataItems.get(i);
            //add head
            TopicHeaderItem headItem = new TopicHeaderItem();
            headItem.topic = json;
            // The divider is hidden only for the first topic when the method is called with cursor
            // 0. onReplyEvent passes 30, so an appended reply keeps its divider.
            if (mode == 0 && i == 0) {
                headItem.showDivider = false;
            }

            // Each topic becomes one GroupItem whose children are its gif cells, with its header
            // item added last.
            GroupItem dataSetItem = new GroupItem();
            dataSetItem.topic = json;
            int size = json.gifItemList.size();
            for (int k = 0; k < size; k++) {
                GifGridItem item = new GifGridItem();
                item.topic = json;
                item.startIndex = k;
                item.cellSize = size == 1 ? twoItemWidth : width;
                dataSetItem.addChild(item);
            }
            // With exactly 4 gifs, a checked blank cell is inserted at child index 2. Three
            // columns then show g0 g1 blank and then g2 g3, instead of three cells followed by
            // one.
            if (size == 4) {
                GifGridItem item = new GifGridItem();
                item.checked = true;
                item.topic = json;
                dataSetItem.insertChild(2, item);
            }
            dataSetItem.addChild(headItem);
            items.add(dataSetItem);
        }
        return items;
    }

    public void moveTopicToTop(TopicListJson json, TopicJson topic) {
        // Only reply posts are reordered. The opened reply moves to index 1 of the page, right
        // after entry 0.
        if (topic.isReply != 1) {
            return;
        }
        for (TopicJson item : json.mTopicJson) {
            if (topic.id == item.id) {
                json.mTopicJson.remove(item);
                json.mTopicJson.add(1, item);
                // The loop stops right after the list is changed, so the iterator never advances
                // over the modified list.
                break;
            }
        }
    }

    public void removeDuplicates(TopicListJson json) {
        if (adapter == null || json.mTopicJson == null) {
            return;
        }
        // Each shown topic removes at most one entry with the same id from the new page. The scan
        // stops at the first row that has no topic.
        for (ListItem item : items) {
            TopicJson currentItemTopic = item.topic;
            if (currentItemTopic == null) {
                break;
            }
            for (TopicJson jsonTopic : json.mTopicJson) {
                if (currentItemTopic.id == jsonTopic.id) {
                    json.mTopicJson.remove(jsonTopic);
                    break;
                }
            }
        }
    }

    public void removeExisting(TopicListJson json) {
        if (items != null && json.mTopicJson != null) {
            for (TopicJson jsonTopic : json.mTopicJson) {
                for (ListItem item : items) {
                    TopicJson currentItemTopic = item.topic;
                    if (currentItemTopic != null) {
                        if (jsonTopic.id == currentItemTopic.id) {
                            items.remove(currentItemTopic);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Same home check as the header back button. dispatchKeyEvent has already posted the
        // counts for this press.
        if (!HomePageActivity.active) {
            MainActivity.start(this);
        }
        super.onBackPressed();
    }

    @OnClick(R.id.btn_publish_post)
    public void btn_publish_post(View view) {
        if (SharedHolder.getAccount().isLoggedIn()) {
            // Requires a logged-in account. The post goes to the source post when source_pid is
            // non-zero, so replying from a reply with source_pid 12 publishes to post 12;
            // otherwise the opened post's id is used.
            PublishPostActivity.start(this, topic.source_pid != 0 ? topic.source_pid : topic.id);

        } else {
            ShareLauncher.showLoginDialog(this);
        }
        EventTracker.track("tag1:跟图按钮点击次数", "gg_event_follow_publish_post");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReplyEvent(NewTopicEvent event) {
        // Applied only when the event has a positive count and a topic.
        if (event != null && event.count > 0 && event.topic != null) {


            List<TopicJson> jsons = new ArrayList<>();
            jsons.add(event.topic);
            int preSize = items.size();
            // The new reply is appended as one group built with mode 30. Then the first topic's
            // reply count goes up by one for the header text.
            items.addAll(buildItems(jsons, 30));
            items.get(0).topic.replyCnt += 1;

            //更新头部回复条数
            header.setText("跟图 （" + items.get(0).topic.replyCnt + ")");

            // Notifies the header row, the inserted range and the second-to-last row. It then
            // scrolls by a very large distance to reach the end.
            adapter.notifyItemChanged(adapter.headerPosition);
            adapter.notifyItemRangeInserted(preSize, items.size() - preSize);
            adapter.notifyItemChanged(adapter.getItemCount() - 2);
            adapter.expandAll();

            recyclerview.smoothScrollBy(0, 1000000);

        }
    }
}
