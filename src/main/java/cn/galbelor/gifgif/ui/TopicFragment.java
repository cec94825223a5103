/*
 * Shows the topic feed, or only the user's own topics when myTopic is set, as a three-column grid
 * that pages in more topics as the user scrolls. onCreateView binds the views, reads the
 * arguments, installs the refresh and scroll listeners, then initAdapter builds the adapter and
 * fetches the first page. loadTopics subscribes to FeedApi.getPosts on the main thread and hands
 * each response to applyTopics. applyTopics appends later pages or prepends refreshed ones, and
 * both paths drop duplicate ids. The public feed saves its first good response and falls back to
 * that cache while the list is empty, and pending requests are cancelled in onDestroyView.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.json.TopicListJson;
import cn.galbelor.gifgif.ui.adapter.GridCardDecoration;
import cn.galbelor.gifgif.ui.adapter.TopicAdapter;
import cn.galbelor.gifgif.ui.list.GifGridItem;
import cn.galbelor.gifgif.ui.list.GroupItem;
import cn.galbelor.gifgif.ui.list.ListItem;
import cn.galbelor.gifgif.ui.list.TopicHeaderItem;
import cn.galbelor.gifgif.utils.CacheUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.LogUtils;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.LikeEvent;
import cn.galbelor.gifgif.utils.listener.NewTopicEvent;
import cn.galbelor.gifgif.utils.listener.RefreshByEventBus;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class TopicFragment extends PageTrackingFragment {

  /**
   * Start index for the next page, copied from the server's json.offset in applyTopics and passed
   * to loadTopics when the list is scrolled near its end.
   */
  public int offset;
  /**
   * Read from the "myTopic" argument; when true it switches the cache key, turns off caching and
   * the recommend toast, makes the adapter selectable and shows the empty tip rather than the
   * retry view.
   */
  public boolean myTopic;

  private Handler handler;
  private FeedApi topicRepository;
  private GridLayoutManager layoutManager;
  private TopicAdapter adapter;
  //保存缓存 仅成功加载一次
  private boolean cacheSaved;
  //是否正在加载数据
  private boolean isLoadingData;
  //缓存key
  private String cacheKey = "topic_cache";
  /**
   * Backs the adapter; initAdapter swaps in a fresh list before the adapter is built, so every
   * change must go through this field and be followed by an adapter notify call.
   */
  private ArrayList<ListItem> items = new ArrayList<>();
  /**
   * Starts at 10 and is then overwritten by each response's json.count.
   */
  private int pageSize = 10;
  /**
   * Refreshed on every scroll so that the idle check compares the latest visible position.
   */
  private int lastVisiblePosition;
  private boolean hasMore;
  //请求中的订阅 离开页面时取消
  private CompositeSubscription subscriptions = new CompositeSubscription();

  @BindView(R.id.mytopic_tip_empty) TextView tip_empty;
  @BindView(R.id.grid_recycler) RecyclerView recyclerview;
  @BindView(R.id.grid_swipe_refresh) SmartRefreshLayout swipeRefreshLayout;
  @BindView(R.id.refresh_load) View refresh_load;

  public static TopicFragment newInstance() {
    return new TopicFragment();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_topic, null);
    ButterKnife.bind(this, rootView);
    // Without arguments myTopic stays false and the public feed is shown.
    if (getArguments() != null) {
      myTopic = getArguments().getBoolean("myTopic");
    }

    // setupListeners runs before initAdapter assigns layoutManager; this works because the scroll
    // callbacks read layoutManager only when they fire.
    setupListeners();
    initAdapter();

    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    subscriptions.clear();
  }

  private void setupListeners() {
    swipeRefreshLayout.setOnRefreshListener(refreshListener);
    // The refresh layout's own load-more is turned off, and paging is driven by the scroll
    // listener instead.
    swipeRefreshLayout.setEnableLoadmore(false);
    recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Example: with 30 rows, stopping when the last visible position is 27 or higher requests
        // pageSize topics from offset.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // load the next page once the list is close to its end
          if (lastVisiblePosition + 3 >= layoutManager.getItemCount()) {
            loadTopics(pageSize, offset);
            HashMap<String, String> params = new HashMap<>();
            params.put("tag", "tag3:上滑加载次数");
            MobclickAgent.onEvent(getActivity(), "gg_event_post_recommend", params);
            EventTracker.trackEvent("tag13总刷新次数（下拉、点推荐、上滑）",
              "gg_event_post_recommend");
          }
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
      }
    });
  }

  private void initAdapter() {

    // The key must be switched before any load, because loadTopics and loadCache both read it.
    if (myTopic) {
      cacheKey = "my_topic_cache";
    }
    handler = new Handler();
    items = new ArrayList<>();
    adapter = new TopicAdapter(items);
    adapter.bindToRecyclerView(recyclerview);
    adapter.selectable = myTopic;
    adapter.setListener(new TopicAdapter.OnItemActionListener() {
      @Override public void onItemClick(View view) {
        int position = recyclerview.getChildAdapterPosition(view);
        LogUtils.logVerbose("position = " + position);
        // getChildAdapterPosition returns -1 for a view that is no longer in the adapter, so the
        // range check skips such clicks.
        if (position > -1 && position < items.size()) {

          ListItem item = items.get(position);

          // Placeholder cells carry checked = true and fall through to the details branch along
          // with header and other rows; only real gif cells open the preview.
          if (item.getItemType() == TopicAdapter.TYPE_GIF_GRID && !item.checked) {
            int index = ((GifGridItem) item).startIndex;
            // toItems caps a grid at nine cells, so the last cell of a topic with more than nine
            // gifs opens the full details instead; with 12 gifs, cells 0-7 open the preview and
            // cell 8 opens the details.
            if (index == 8 && item.topic.gifItemList.size() > 9) {
              TopicDetailsActivity.start(getActivity(), item.topic, true);

              HashMap<String, String> params = new HashMap<>();
              params.put("tag", "tag5:点击更多");
              MobclickAgent.onEvent(FeedbackAPI.mContext, "gg_event_post_recommend", params);
            } else {
              TopicPicPreviewActivity.launchFromFragment(TopicFragment.this, item.topic.gifItemList,
                ((GifGridItem) item).startIndex);
            }
          } else {
            TopicDetailsActivity.start(getActivity(), item.topic, true);

            HashMap<String, String> params = new HashMap<>();
            params.put("tag", "tag4:点击文本内容");
            MobclickAgent.onEvent(getActivity(), "gg_event_post_recommend", params);
          }
        }
      }

      @Override public void onItemLongClick(View view) {
      }
    });

    // Three columns match the cell width that toItems computes, which is the screen width divided
    // by three.
    layoutManager = new GridLayoutManager(getActivity(), 3);

    GridCardDecoration decoration =
      new GridCardDecoration(DisplayUtils.dpToPx(9.0F), DisplayUtils.dpToPx(17.0F), DisplayUtils.dpToPx(9.0F));
    recyclerview.addItemDecoration(decoration);
    // Gif cells take one of the three columns; every other view type gets layoutManager.getSpanCount().
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        if (adapter.getItemViewType(position) == TopicAdapter.TYPE_GIF_GRID) {
          return 1;
        }
        return layoutManager.getSpanCount();
      }
    });

    recyclerview.setAdapter(adapter);
    recyclerview.setLayoutManager(layoutManager);

    topicRepository = new FeedApi();
    // The first page always starts at 0.
    loadTopics(pageSize, 0);
  }

  private void loadTopics(final int count, final int start) {

    // Results are observed on the main thread because onNext and onError touch views; the
    // subscription is added to the set that onDestroyView clears.
    subscriptions.add(topicRepository.getPosts(count, start, myTopic)
      .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new Subscriber() {
        @Override public void onNext(Object o) {
          TopicListJson topicListJson = (TopicListJson) o;
          // When the list is still empty, loadCache first fills it from the cache; applyTopics
          // with start 0 then removes cached rows that share ids with the fresh topics and puts
          // the fresh ones on top.
          loadCache();
          if (topicListJson != null) {
            if (topicListJson.mTopicJson != null) {
              applyTopics(topicListJson, start, true);
              // The cache is written at most once per fragment instance, from the first response
              // whose topic list is non-null, and never for the user's own topics.
              if (!cacheSaved) {
                if (!myTopic) {// 仅保存公共接口缓存的结果
                  cacheSaved = true;
                  CacheUtils.put(getActivity(), topicListJson, cacheKey);
                }
              }
            }
          }
          // On an empty result, the public feed offers retry while the user's own list shows the
          // empty tip.
          updateEmptyState(!myTopic);
        }

        @Override public void onCompleted() {
        }

        @Override public void onError(Throwable e) {
          e.printStackTrace();
          // On failure the cache is still tried, the retry view is shown if the list stays empty,
          // and the toast appears only when there is no network.
          loadCache();
          if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showError(getActivity(), "暂无网络,请稍后再试");
          }
          updateEmptyState(true);
        }
      }));
  }

  /**
   * Chooses between the retry view, the empty tip, or neither, based on the adapter's item count,
   * and always stops the refresh animation.
   */
  private void updateEmptyState(boolean showRetry) {
    if (adapter != null && adapter.getItemCount() == 0) {
      if (showRetry) {
        refresh_load.setVisibility(View.VISIBLE);
        tip_empty.setVisibility(View.GONE);
        refresh_load.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // autoRefresh fires refreshListener, which reloads from offset 0.
            swipeRefreshLayout.autoRefresh();
          }
        });
      } else {
        tip_empty.setVisibility(View.VISIBLE);
        refresh_load.setVisibility(View.GONE);
      }
    } else {
      tip_empty.setVisibility(View.GONE);
      refresh_load.setVisibility(View.GONE);
    }

    swipeRefreshLayout.finishRefresh();
  }

  public void updateLikeState(LikeEvent event) {
    for (ListItem item : items) {
      // Only the first matching header item is updated, because the loop breaks after it.
      if (item instanceof TopicHeaderItem && item.topic != null && event.topicId == item.topic.id) {
        item.topic.likeCnt = event.likeCnt;
        item.topic.collectedCnt = event.collectedCnt;
        item.topic.replyCnt = event.replyCnt;
        item.topic.hasLike = event.hasLike;

        adapter.notifyItemChanged(items.indexOf(item));
        break;
      }
    }
  }

  /**
   * Pull-to-refresh reloads from 0 with the current page size and records analytics events.
   */
  OnRefreshListener refreshListener = new OnRefreshListener() {
    @Override public void onRefresh(RefreshLayout refreshLayout) {
      loadTopics(pageSize, 0);
      HashMap<String, String> params = new HashMap<>();
      params.put("tag", "tag2:下拉刷新次数");
      MobclickAgent.onEvent(getActivity(), "gg_event_post_recommend", params);
      EventTracker.trackEvent("tag13总刷新次数（下拉、点推荐、上滑）",
        "gg_event_post_recommend");
    }
  };

  @Override public void onRefreshEvent(RefreshByEventBus event) {
    // Guards against refresh events that arrive before onCreateView, when the views and handler
    // are still null.
    if (swipeRefreshLayout != null && handler != null) {
      swipeRefreshLayout.refreshDrawableState();
      recyclerview.scrollToPosition(0);
      swipeRefreshLayout.autoRefresh();
    }
  }

  /**
   * Inserts the new topic's group at the top of the list and rebinds the whole adapter.
   */
  public void prependTopic(NewTopicEvent event) {
    if (event.topic != null) {
      recyclerview.scrollToPosition(0);
      List<TopicJson> newTopic = new ArrayList<>();
      newTopic.add(event.topic);
      items.addAll(0, toItems(newTopic));
      adapter.notifyDataSetChanged();

      adapter.expandAll();
    }
  }

  /**
   * Applies the cached page at start 0 without a toast, only for the public feed and only while
   * the list is empty.
   */
  public void loadCache() {
    if (myTopic) {
      return;
    }
    if (adapter == null || adapter.getItemCount() == 0) {
      TopicListJson cacheJson = (TopicListJson) CacheUtils.get(getActivity(), cacheKey);
      if (cacheJson != null && cacheJson.mTopicJson != null) {
        applyTopics(cacheJson, 0, false);
      }
    }
  }

  private void applyTopics(final TopicListJson json, int start, boolean showToast) {
    isLoadingData = true;
    // Offset and page size come from the response, so the next scroll request continues where the
    // server says.
    offset = json.offset;
    pageSize = json.count;
    int size = items.size();
    // start is 0 for the first load, refresh and cache, which all prepend; any later page is
    // appended.
    if (start > 0) {
      filterNewTopics(json);
      items.addAll(TopicFragment.toItems(json.mTopicJson));
      // Example: with 20 items and 10 returned topics, 2 of them already shown, 8 groups are
      // appended and notifyItemRangeInserted(20, 8) is called.
      adapter.notifyItemRangeInserted(size, items.size() - size);
    } else {
      removeOldTopics(json);
      if (showToast && !myTopic) {
        // removeOldTopics changes items, not the response, so the toast counts every returned
        // topic.
        if (json.mTopicJson.size() == 0) {
          ToastUtils.showInfo(getActivity(), "暂无新的表情图帖");
        } else {
          ToastUtils.showWithIcon(getActivity(), String.format("为您推荐了%d个图帖", json.mTopicJson.size()),
            R.drawable.image_text);
        }
      }
      items.addAll(0, toItems(json.mTopicJson));
      adapter.notifyDataSetChanged();
    }

    adapter.expandAll();
    swipeRefreshLayout.finishRefresh();
    isLoadingData = false;
  }

  public static ArrayList<ListItem> toItems(List<TopicJson> list) {
    // Grid cells split the screen width minus 56dp into three; a topic with a single gif uses half
    // of the width minus 45dp. If 56dp is 168px on a 1080px screen, each cell is (1080-168)/3 =
    // 304px.
    int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56.0F)) / 3;
    int singleGifWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(45.0F)) / 2;
    ArrayList<ListItem> items = new ArrayList<>();

    for (int i = 0; i < list.size(); i++) {
      TopicJson topicJson = list.get(i);
      TopicHeaderItem headerItem = new TopicHeaderItem();
      headerItem.topic = topicJson;
      GroupItem groupItem = new GroupItem();
      groupItem.topic = topicJson;
      int total = topicJson.gifItemList.size();
      if (total > 9) total = 9;
      int cellWidth = width;
      if (total == 1) {
        cellWidth = singleGifWidth;
      }
      for (int j = 0; j < total; j++) {
        GifGridItem gifItem = new GifGridItem();
        gifItem.topic = topicJson;
        // startIndex is the gif's index in gifItemList; cellSize holds the cell width.
        gifItem.startIndex = j;
        gifItem.cellSize = cellWidth;
        groupItem.addGifItem(gifItem);
      }
      // One placeholder, marked checked, fills the gaps that keep rows aligned: 1 gif pads slot 1,
      // 2 pads 2, 4 pads 2 and 5, 5 pads 5, 7 pads 7 and 8, 8 pads 8, and emptyNum counts the
      // padded slots.
      GifGridItem emptyItem = new GifGridItem();
      emptyItem.checked = true;
      emptyItem.cellSize = cellWidth;
      if (total == 1) {
        groupItem.setEmptySlot(1, emptyItem);
        topicJson.emptyNum++;
      }
      if (total == 2) {
        groupItem.setEmptySlot(2, emptyItem);
        topicJson.emptyNum++;
      }
      if (total == 4) {
        groupItem.setEmptySlot(2, emptyItem);
        groupItem.setEmptySlot(5, emptyItem);
        topicJson.emptyNum += 2;
      }
      if (total == 5) {
        groupItem.setEmptySlot(5, emptyItem);
        topicJson.emptyNum++;
      }
      if (total == 7) {
        groupItem.setEmptySlot(7, emptyItem);
        groupItem.setEmptySlot(8, emptyItem);
        topicJson.emptyNum += 2;
      }
      if (total == 8) {
        groupItem.setEmptySlot(8, emptyItem);
        topicJson.emptyNum++;
      }
      emptyItem.topic = topicJson;
      // The header item is added to the group after all of its gif and placeholder cells.
      groupItem.addGifItem(headerItem);
      items.add(groupItem);
    }

    return items;
  }

  /**
   * 若从服务端拉取了新的数据,则过滤已有的数据,避免重复添加
   */
  public void filterNewTopics(TopicListJson topicListJson) {
    // Removes from the response, in place, every topic whose id is already in items.
    if (adapter == null || topicListJson.mTopicJson == null) {
      return;
    }
    for (ListItem item : items) {
      // The scan stops at the first item without a topic, so items after it are not checked.
      if (item.topic == null) {
        break;
      }
      for (TopicJson topic : topicListJson.mTopicJson) {
        if (item.topic.id == topic.id) {
          // The inner loop breaks right after the removal, so it never keeps iterating a list it
          // has just changed.
          topicListJson.mTopicJson.remove(topic);
          break;
        }
      }
    }
  }

  /**
   * Removes from items every row whose topic id appears in the response, so that refreshed copies
   * prepended by applyTopics do not show up twice.
   */
  public void removeOldTopics(TopicListJson topicListJson) {
    if (items == null || topicListJson.mTopicJson == null) {
      return;
    }
    for (TopicJson topic : topicListJson.mTopicJson) {
      List<ListItem> removeItems = new ArrayList<>();
      for (ListItem item : items) {
        // Rows after the first item without a topic are never compared.
        if (item.topic == null) {
          break;
        }
        if (topic.id == item.topic.id) {
          removeItems.add(item);
        }
      }
      items.removeAll(removeItems);
    }
  }
}
