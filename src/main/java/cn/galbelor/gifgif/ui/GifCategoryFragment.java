/*
 * Shows the GIFs of one category in a three-column grid, loaded page by page from FeedApi by
 * category id. setupAdapter starts the first load at offset 0. Pull-to-refresh reloads from 0, and
 * stopping a scroll near the end asks for the next page at an offset equal to the items already
 * held. loadGifs lets one request run at a time through the isLoading flag. Each result takes
 * offset, page size and the more flag from the server, replaces or extends the list, and
 * updateLoadingState clears the flag, ends the refresh animation and shows a retry view when
 * nothing is listed.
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
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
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

public class GifCategoryFragment extends PageTrackingFragment {

    /**
     * Starts at 15 but is replaced by the count the server sends back with each page, and that
     * count sizes the next request.
     */
    private int pageSize = 15;
    public int categoryId;
    public String categoryName;

    private ArrayList<GifItem> gifItems;
    private GifSelectAdapter adapter;
    private int offset;
    /**
     * The server's "more" flag: only 1 lets scrolling fetch another page, and any other value ends
     * paging.
     */
    private int hasMore = 1;
    private boolean isLoading = false;
    private GridLayoutManager layoutManager;
    /**
     * Written on every scroll step so that the idle check can compare it with the item count.
     */
    private int lastVisiblePosition;
    private FeedApi repository;
    private Subscription subscription;

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.refresh_load)
    View refresh_load;

    /**
     * The category id and name are set as fields on the new instance and kept in its arguments,
     * from which a fragment the system recreates takes them again.
     */
    public static GifCategoryFragment newInstance(int id, String name) {
        GifCategoryFragment fragment = new GifCategoryFragment();
        fragment.categoryId = id;
        fragment.categoryName = name;
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getActivity()).
                inflate(R.layout.activity_gif_item, null);

        ButterKnife.bind(this, rootView);
        // Read back from the arguments so that a fragment the system recreated without newInstance
        // still knows its category.
        categoryId = getArguments().getInt("id");
        categoryName = getArguments().getString("name");

        // The inflated layout brings its own header, which is hidden here.
        rootView.findViewById(R.id.public_header).setVisibility(View.GONE);

        setupRecycler();
        setupAdapter();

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

        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(DisplayUtils.dpToPx(10.0F),
                DisplayUtils.dpToPx(10.0F),
                DisplayUtils.dpToPx(10.0F),
                DisplayUtils.dpToPx(10.0F));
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
                    // Loads when the last visible cell is within two of the end. Example: with 15
                    // items and cell 13 visible, 13 + 2 >= 15, so the next page is asked for at
                    // offset 15.
                    if (lastVisiblePosition + 2 >= layoutManager.getItemCount()) {
                        if (hasMore == 1) {
                            loadGifs(pageSize, gifItems.size());
                        } else {
                            // The "no more" toast is shown at most once for the life of this
                            // fragment object, however often the end is reached.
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

    /**
     * Set once the end-of-list toast has been shown.
     */
    private boolean hasShownEnd;

    private void setupAdapter() {
        gifItems = new ArrayList<>();
        adapter = new GifSelectAdapter(GifCategoryFragment.this, gifItems);
        // Each cell's height is a third of the screen width less 40dp. Example: a 1080px screen at
        // density 3 gives (1080 - 120) / 3 = 320px.
        adapter.itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40.0F)) / 3;

        recyclerview.setAdapter(adapter);

        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View view) {
                int index = recyclerview.getChildAdapterPosition(view);
                // getChildAdapterPosition gives -1 for a view with no adapter position, so the
                // bounds check skips clicks that can't be matched to an item.
                if (index > -1 && index < gifItems.size()) {
                    GifItem gifItem = gifItems.get(index);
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

        // The repository must exist before the first loadGifs, which uses it at once.
        repository = new FeedApi();
        loadGifs(pageSize, 0);
    }

    /**
     * Does nothing while a request is still open, so overlapping scroll, refresh and retry
     * triggers start only one request. The offset is the position to fetch from: 0 to start over,
     * or the current list size to append.
     */
    private void loadGifs(int pageSize, final int offset) {
        if (!isLoading) {
            isLoading = true;
            // Results are delivered on the main thread because handleResult and updateLoadingState
            // change the adapter and views.
            subscription = repository.getCategoryGifs(pageSize, offset, categoryId).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                @Override
                public void onNext(Object o) {
                    handleResult((GifListJson) o);
                }

                @Override
                public void onCompleted() {
                    updateLoadingState();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    updateLoadingState();
                }

                public void handleResult(GifListJson data) {
                    GifCategoryFragment.this.offset = data.offset;
                    GifCategoryFragment.this.pageSize = data.count;
                    GifCategoryFragment.this.hasMore = data.more;
                    // offset here is the one this request was made with, not the field set just
                    // above, so only a request from 0 clears the list.
                    if (offset == 0 && adapter != null) {
                        gifItems.clear();
                    }
                    int startPosition = gifItems.size();
                    gifItems.addAll(data.gifItemList);
                    // Example: with 15 held and 15 received, this notifies an insert of 15 items
                    // at position 15. A list rebuilt from 0 redraws in full.
                    refreshItems(startPosition, data.gifItemList.size());
                    updateLoadingState();
                }
            });
        }
    }


    private void refreshItems(int startPosition, int addedSize) {
        if (adapter != null) {
            // A start of 0 means the list was cleared or was empty, so single-range notices would
            // not match the old contents.
            if (startPosition <= 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(startPosition, addedSize);
            }
        }
    }

    /**
     * Runs after success and after failure, so isLoading is always released and the pull animation
     * always ends. The retry view shows only while the adapter holds no items.
     */
    private void updateLoadingState() {
        if (adapter != null
                && adapter.getItemCount() == 0) {
            refresh_load.setVisibility(View.VISIBLE);
            refresh_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry view starts the refresh animation and loads again from offset 0.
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
}
