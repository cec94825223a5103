/*
 * Shows a grid of all GIF packs, three columns, under a one-row horizontal strip of category
 * entries, both filled from FeedApi's getAllPacks. Paging, pull-to-refresh, the one-at-a-time
 * isLoading guard and the retry view work as they do in the single-category grid. Each result also
 * refills the header strip when it brings header entries. A page loaded from 0 replaces both
 * lists. Later pages first have any items whose id is already shown removed, then are appended. A
 * tap in the grid opens the GIF's detail screen, and a tap in the strip opens GifCategoryActivity
 * for that entry.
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
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.adapter.GifHeaderAdapter;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.widget.RecyclerViewHeader;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;

public class GifCategoryListFragment extends PageTrackingFragment {

    private int pageSize = 15;

    /**
     * Entries of the horizontal strip; they are cleared only on a load from offset 0 and filled
     * only when a response has header entries.
     */
    private ArrayList<GifItem> headerItems;
    private ArrayList<GifItem> items;
    private GifSelectAdapter adapter;
    private GifHeaderAdapter headerAdapter;
    private int offset;
    /**
     * Only the value 1 allows another page to be fetched on scroll.
     */
    private int hasMore = 1;
    private GridLayoutManager layoutManager;
    private int lastVisiblePosition;
    private FeedApi repository;
    private Subscription subscription;

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.grid_recycler_horizontal)
    RecyclerView recyclerviewHorizontal;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.refresh_load)
    View refresh_load;

    @BindView(R.id.header)
    RecyclerViewHeader header;

    public static GifCategoryListFragment newInstance() {
        return new GifCategoryListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).
                inflate(R.layout.frag_gif_categrory_item, null);

        ButterKnife.bind(this, rootView);

        setupRecycler();
        setupAdapters();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running is dropped; a new view loads again from the start.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        isLoading = false;
    }

    private void setupRecycler() {
        layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(DisplayUtils.dpToPx(9.0F),
                DisplayUtils.dpToPx(17.0F),
                DisplayUtils.dpToPx(9.0F),
                DisplayUtils.dpToPx(9.0F));
        recyclerview.addItemDecoration(spacingItemDecoration);

        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadGifs(pageSize, 0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 30 items and cell 28 last visible, 28 + 2 >= 30 triggers a
                    // load at offset 30, but only when hasMore is 1.
                    if (lastVisiblePosition + 2 >= layoutManager.getItemCount()) {
                        if (hasMore == 1) {
                            loadGifs(pageSize, items.size());
                        } else {
                            if (!hasShownEnd) {
                                ToastUtils.show("没有更多了");
                                hasShownEnd = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private boolean hasShownEnd;

    private void setupAdapters() {
        items = new ArrayList<>();
        headerItems = new ArrayList<>();
        adapter = new GifSelectAdapter(GifCategoryListFragment.this, items);
        // Example: on a 1080px screen at density 3, (1080 - 156) / 3 = 308px per cell.
        adapter.itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(52.0F)) / 3;

        recyclerview.setAdapter(adapter);

        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int index = recyclerview.getChildAdapterPosition(view);
                // Skips clicks on views that have no valid adapter position (-1) or lie past the
                // list.
                if (index > -1 && index < items.size()) {
                    GifItem gifItem = items.get(index);
                    GifItemActivity.start(getActivity(), gifItem);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tag", "tag2:总分区累计点击次数");
                    MobclickAgent.onEvent(getActivity(), "gg_event_classify", map);

                    // 事件统计
                    EventTracker.trackEvent("tag1:点击单个表情包次数", "gg_event_gif_package_detail");
                }
            }

            @Override
            public void onItemLongClick(View view) {

            }

        });

        header.setVisibility(View.VISIBLE);

        // A span count of 1 with horizontal orientation gives a single scrolling row.
        WrapContentGridLayoutManager manager = new WrapContentGridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerviewHorizontal.setLayoutManager(manager);
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(DisplayUtils.dpToPx(23.0F),
                DisplayUtils.dpToPx(17.0F),
                DisplayUtils.dpToPx(13.0F),
                DisplayUtils.dpToPx(13.0F));
        recyclerviewHorizontal.addItemDecoration(itemDecoration);
        headerAdapter = new GifHeaderAdapter(getActivity(), headerItems);
        headerAdapter.setItemListener(new GifHeaderAdapter.HeaderItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int index = recyclerviewHorizontal.getChildAdapterPosition(view);
                if (index > -1 && index < headerItems.size()) {
                    GifItem gifItem = headerItems.get(index);
                    // Opens the category screen with the entry's id and its categoryName as the
                    // title.
                    GifCategoryActivity.start(getActivity(), gifItem.id, gifItem.categoryName);
                }
            }

            @Override
            public void onItemLongClick(View view) {
            }
        });

        recyclerviewHorizontal.setAdapter(headerAdapter);

        // Runs after the grid has its layout manager, decoration and adapter.
        header.attachTo(recyclerview);

        repository = new FeedApi();
        loadGifs(pageSize, 0);
    }

    /**
     * offset 0 restarts both lists, and any other offset appends to the grid. Calls made while a
     * request is open are dropped.
     */
    private void loadGifs(int pageSize, final int offset) {
        if (!isLoading) {
            isLoading = true;
            subscription = repository.getAllPacks(pageSize, offset).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((GifListJson) o);
                }

                @Override
                public void onCompleted() {
                    finishLoading();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    finishLoading();
                }

                public void handleResult(GifListJson data) {
                    GifCategoryListFragment.this.offset = data.offset;
                    GifCategoryListFragment.this.pageSize = data.count;
                    GifCategoryListFragment.this.hasMore = data.more;
                    // offset is this request's parameter, not the field just updated from the
                    // response.
                    if (offset == 0 && adapter != null) {
                        items.clear();
                        headerItems.clear();
                        removeStaleItems(data);
                    } else {
                        // Appended pages are filtered so that ids already shown are not added
                        // twice. Example: held ids 1, 2, 3 and a page of 3, 4, 5 leave 4 and 5,
                        // inserted at position 3.
                        removeDuplicateItems(data);
                    }
                    int startPosition = items.size();
                    items.addAll(data.gifItemList);
                    refreshItems(startPosition, data.gifItemList.size());

                    // A response with no header entries leaves the strip as it was, or empty after
                    // a reload from 0.
                    if (data.gifItemHeaderList != null && data.gifItemHeaderList.size() > 0) {
                        headerItems.addAll(data.gifItemHeaderList);
                        headerAdapter.notifyDataSetChanged();
                    }

                    finishLoading();
                }
            });
        }
    }

    private void refreshItems(int startPosition, int addedSize) {
        if (adapter != null) {
            if (startPosition <= 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(startPosition, addedSize);
            }
        }
    }

    /**
     * For each held item, drops the first new item with the same id. The break leaves the inner
     * loop right after the removal, before its iterator moves on. It changes the response's list
     * in place and does nothing when that list is null.
     */
    public void removeDuplicateItems(GifListJson newItems) {
        if (adapter != null && newItems.gifItemList != null) {
            for (GifItem item: adapter.items) {
                for (GifItem newItem : newItems.gifItemList) {
                    if (item.id == newItem.id) {
                        newItems.gifItemList.remove(newItem);
                        break;
                    }
                }
            }
        }
    }

    /**
     * For each new item, removes the first item in adapter.items with the same id, leaving the
     * loop at once after the removal. Nothing happens when the response list is null.
     */
    public void removeStaleItems(GifListJson newItems) {
        if (adapter != null && newItems.gifItemList != null) {
            for (GifItem newItem : newItems.gifItemList) {
                for (GifItem item: adapter.items) {
                    if (item.id == newItem.id) {
                        adapter.items.remove(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called on success, completion and error alike, so the guard is always released and the pull
     * animation always stops. The retry view appears only when the grid adapter is empty.
     */
    private void finishLoading() {
        if (adapter != null
                && adapter.getItemCount() == 0) {
            refresh_load.setVisibility(View.VISIBLE);
            refresh_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRefreshLayout.autoRefresh();
                    loadGifs(pageSize, 0);
                }
            });
        } else {
            refresh_load.setVisibility(View.GONE);
        }
        isLoading = false;
        swipeRefreshLayout.finishRefresh();
    }


    /**
     * Guards loadGifs so that one request runs at a time; finishLoading and onDestroyView clear
     * it.
     */
    private boolean isLoading = false;
}
