/*
 * Shows a three-column grid of recommended GIFs that fills from FeedApi pages and falls back to a
 * locally cached page. loadGifs subscribes on the main thread. A successful page first tries
 * loadCache, then goes through applyGifList. That method either puts a fresh first page on top
 * after removing matching ids already shown, or appends a later page after dropping ids already
 * shown. The server's returned offset and count become the fragment's offset and pageSize, so
 * pull-to-refresh, the empty view and addPageListener reload from 0 while scrolling near the end
 * asks for the stored offset. onLoadFinished runs after every load to toggle the empty view and
 * close the refresh header.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.json.TopicJson;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.share.ShareDialog;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.CacheUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.listener.PageListener;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class RecommendFragment extends PageTrackingFragment {

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.refresh_load)
    View refresh_load;
    /**
     * Start of the next page, copied from the offset of the last applied GifListJson, whether
     * cached or fresh; the end-of-list scroll passes it to loadGifs.
     */
    public int offset;
    private int lastVisiblePosition;
    /**
     * Mirrors setUserVisibleHint; applyGifList shows its recommendation toast only while this is
     * true.
     */
    protected boolean visibleToUser;
    public static TopicJson topicJson;
    /**
     * CacheUtils key under which the first successful page of each fragment instance is stored and
     * from which loadCache reads.
     */
    private static String recommendCacheKey = "recommend_cache";

    private GifSelectAdapter adapter;
    private FeedApi repository;
    /**
     * Created in setupAdapter; addPageListener treats a null handler as the fragment not being set
     * up yet and returns without doing anything.
     */
    private Handler handler;
    /**
     * Size of the first request only; each applied page replaces it with that page's count.
     */
    private int pageSize = 30;
    private ArrayList<GifItem> gifItems;
    private boolean ready;
    /**
     * True only while applyGifList rewrites the list; the touch listener consumes touches during
     * that window.
     */
    private boolean loading;
    /**
     * Set after the first successful page is written to the cache, so later pages and refreshes in
     * this instance don't overwrite the cached page.
     */
    private boolean cacheSaved;
    private WrapContentGridLayoutManager layoutManager;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and bound by ButterKnife before setupRecyclerView and
        // setupAdapter use the bound fields; setupAdapter also issues the first request from
        // offset 0.
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_recommend, null);
        ButterKnife.bind(this, rootView);
        setupRecyclerView();
        setupAdapter();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.track("tag1:页面进入次数", "gg_event_recommend_tab2");
    }

    /**
     * Three vertical columns with 12dp spacing on every side; the refresh layout's load-more is
     * off because paging is driven by the scroll listener below.
     */
    private void setupRecyclerView() {
        layoutManager = new WrapContentGridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F),
                DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F)));

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setEnableLoadmore(false);

        ((SimpleItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // Touches are swallowed while the list contents are being replaced
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (loading)
                    return true;
                return false;
            }
        });
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load the next page when scrolling stops near the end of the list
                    if (lastVisiblePosition + 3 >= layoutManager.getItemCount()) {
                        // Example: with 30 items and position 27 last visible, 27 + 3 >= 30, so
                        // the page at the stored offset is requested.
                        loadGifs(pageSize, offset);
                        EventTracker.track("tag3:上滑刷新次数", "gg_event_recommend_tab2");
                        EventTracker.track("tag2:总刷新次数", "gg_event_recommend_tab2");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll event because the idle check above reads this field
                // rather than querying the layout manager itself.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Pull-down always reloads from offset 0, which applyGifList treats as a fresh first page
     * placed at the top.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            loadGifs(pageSize, 0);
            EventTracker.track("tag4:总下拉刷新次数", "gg_event_recommend_tab2");
            EventTracker.track("tag2:总刷新次数", "gg_event_recommend_tab2");
        }
    };

    private void setupAdapter() {
        handler = new Handler();
        gifItems = new ArrayList<>();
        // The adapter is built over gifItems; applyGifList edits gifItems and then calls the
        // matching adapter notify method.
        recyclerview.setAdapter(adapter = new GifSelectAdapter(getActivity(), gifItems));
        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition gives -1 when the view has no adapter position, and the
                // upper bound keeps the lookup inside gifItems.
                int childPosition = recyclerview.getChildAdapterPosition(v);
                if (childPosition > -1 && childPosition < gifItems.size()) {
                    GifItem gifItem = gifItems.get(childPosition);
                    // Marks the item's source as the feed before handing it to the editor.
                    gifItem.from = "feed";
                    EditPicActivity.start(getActivity(), gifItem);
                    EventTracker.track("tag6:进入编辑页面次数", "gg_event_recommend_tab2");
                }
            }

            @Override
            public void onItemLongClick(View v) {
                // Builds a new ShareDialog on the parent of this fragment's activity, cast to
                // MainActivity, stores it in that activity's shareDialog field, tags it "feed" and
                // shows it.
                int childPosition = recyclerview.getChildAdapterPosition(v);
                if (childPosition > -1 && childPosition < gifItems.size()) {
                    ((MainActivity) getActivity().getParent()).shareDialog = null;
                    ((MainActivity) getActivity().getParent()).shareDialog = new ShareDialog(getActivity().getParent(), gifItems.get(childPosition));
                    ((MainActivity) getActivity().getParent()).shareDialog.sourceTag = "feed";
                    ((MainActivity) getActivity().getParent()).shareDialog.show();
                }
            }
        });

        repository = new FeedApi();
        // The first load starts at offset 0, so its response takes the first-page path in
        // applyGifList.
        loadGifs(pageSize, 0);
    }


    /**
     * Requests size items from offset and handles the result on the main thread; it is this offset
     * parameter, not the field, that selects the prepend or append path in applyGifList.
     */
    private void loadGifs(int size, int offset) {
        repository.getFeedList(size, offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGifList((GifListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        onLoadFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the cached page is shown if the list is still empty, a toast
                        // appears only when no network is available, and onLoadFinished still runs
                        // so the refresh header closes.
                        e.printStackTrace();
                        loadCache();
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.showNetworkError(getActivity(), "暂无网络,请稍后再试");
                        }
                        onLoadFinished();
                    }

                    public void handleGifList(GifListJson json) {
                        // Runs before the fresh page, so an empty list first gets the cached page
                        // at offset 0 with no toast, and the fresh page is then merged on top of
                        // it.
                        loadCache();
                        // A null response or null item list skips both the merge and the cache
                        // write, but the load is still finished.
                        if (json != null && json.gifItemList != null) {
                            applyGifList(json, offset, true);
                            if (!cacheSaved) {
                                cacheSaved = true;
                                CacheUtils.put(getActivity(), json, recommendCacheKey);
                            }
                        }
                        onLoadFinished();
                    }
                });
    }


    private void onLoadFinished() {
        // An empty adapter shows refresh_load, whose click starts autoRefresh and so the refresh
        // listener's offset-0 load; a non-empty one hides it.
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
        // Reached from success, completion and error, so the pull-to-refresh header closes however
        // the request ends.
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void addPageListener(PageListener pageListener) {
        // Does nothing until onCreateView and setupAdapter have run; otherwise it jumps to the top
        // and starts autoRefresh, which leads to an offset-0 reload through the refresh listener.
        if (swipeRefreshLayout == null || handler == null)
            return;
        swipeRefreshLayout.refreshDrawableState();
        recyclerview.scrollToPosition(0);
        swipeRefreshLayout.autoRefresh();
    }

    @OnClick(R.id.button_local_pic)
    public void button_local_pic(View v) {
        // A blank item flagged as a local file opens the editor with no feed GIF attached.
        GifItem localItem = new GifItem();
        localItem.isLocalFile = true;
        EditPicActivity.start(getActivity(), localItem);
    }

    public void loadCache() {
        // Fills only an empty list, so a cached page never mixes into items already shown; it is
        // applied as offset 0 with showTip false, so no toast appears.
        if (adapter == null || adapter.getItemCount() == 0) {
            GifListJson gifListJson = (GifListJson) CacheUtils.get(getActivity(), recommendCacheKey);
            if (gifListJson != null && gifListJson.gifItemList != null)
                applyGifList(gifListJson, 0, false);
        }
    }

    /**
     * An offset of 0 or less means a first page: ids in json are removed from adapter.items and
     * the page is inserted at index 0 with a full notify. Any other offset appends after dropping
     * json items whose ids are already in adapter.items, and notifies only the inserted range;
     * e.g. 30 existing items and 28 kept new ones give notifyItemRangeInserted(30, 28).
     */
    private void applyGifList(GifListJson json, int offset, boolean showTip) {
        loading = true;
        // The server's offset and count drive the next scroll-triggered request, replacing the
        // values this request was made with.
        this.offset = json.offset;
        this.pageSize = json.count;
        if (offset <= 0) {
            removeDuplicatesInAdapter(json);
            // The count toast is shown only for fresh network pages while the tab is visible;
            // cached pages pass showTip false.
            if (showTip && visibleToUser) {
                if (json.gifItemList.size() == 0) {
                    ToastUtils.show("暂无新的表情推荐");
                } else {
                    ToastUtils.show(String.format("为您推荐了%d个表情", json.gifItemList.size()));
                }
            }
            gifItems.addAll(0, json.gifItemList);
            adapter.notifyDataSetChanged();
        } else {
            int oldListSize = gifItems.size();
            removeDuplicatesInJson(json);
            gifItems.addAll(json.gifItemList);
            adapter.notifyItemRangeInserted(oldListSize, json.gifItemList.size());
        }
        swipeRefreshLayout.finishRefresh();
        loading = false;
    }

    public void removeDuplicatesInJson(GifListJson json) {
        if (adapter == null || json.gifItemList == null)
            return;
        // For each item already in the adapter, the first json item with the same id is removed;
        // the break leaves the inner loop right after the removal, so iteration never continues
        // over the list just changed.
        for (GifItem dupItem : adapter.items) {
            for (GifItem item : json.gifItemList) {
                if (dupItem.id == item.id) {
                    json.gifItemList.remove(item);
                    break;
                }
            }
        }
    }

    public void removeDuplicatesInAdapter(GifListJson json) {
        if (adapter == null || json.gifItemList == null)
            return;
        // The reverse of removeDuplicatesInJson: here the copy already shown is removed so the
        // incoming first page wins, again removing only the first match per json item before
        // breaking out.
        for (GifItem item : json.gifItemList) {
            for (GifItem dupItem : adapter.items) {
                if (dupItem.id == item.id) {
                    adapter.items.remove(dupItem);
                    break;
                }
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // visibleToUser follows the hint as read back from the base class.
        if (getUserVisibleHint()) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }
}
