/*
 * Shows a three-column grid of GIF items fetched page by page from FeedApi, and can seed it from a
 * cached list. onCreateView binds the views, derives blackWhite from mode, sets up the grid with
 * its scroll and refresh listeners, then initAdapter creates the shared gifItems list and adapter
 * and starts the first load. loadGifs requests a page and hands the result, on the main thread, to
 * showGifs, which takes offset and pageSize from the response and either replaces or extends
 * gifItems before notifying the adapter. finishRefresh then clears loadingMore and stops the
 * refresh indicator. mode must be set before the view is created, because blackWhite is derived
 * from it only there and is sent with every request.
 */
package cn.galbelor.gifgif.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.ui.adapter.GifGridAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.widget.WrapContentGridLayoutManager;
import cn.galbelor.gifgif.utils.CacheUtils;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.ToastUtils;
import cn.galbelor.gifgif.utils.net.NetworkUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import rx.Subscriber;

public class MouldFragment extends PageTrackingFragment {

    /**
     * Pull-to-refresh always reloads from offset 0, which showGifs treats as a fresh list.
     */
    OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            loadGifs(pageSize,0);
        }
    };
    /**
     * Offset for the next end-of-list request, copied from each shown response, so it is whatever
     * the server last reported.
     */
    public int offset;
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    private Handler handler;
    private GifGridAdapter adapter;
    private ArrayList<GifItem> gifItems;
    private FeedApi dataService;
    private boolean hasData;
    /**
     * 0 gives colour requests; any other value makes blackWhite true when the view is created.
     */
    public int mode;
    private boolean blackWhite;
    private WrapContentGridLayoutManager layoutManager;
    private int lastVisiblePosition;
    private boolean loading;
    /**
     * True while a page asked for at the end of the grid is on its way, so it is asked for once.
     */
    private boolean loadingMore;
    /**
     * Key under which loadCache looks up a stored GifListJson.
     */
    private static String cacheKey = "recommend_cache";
    /**
     * Starts at 30, but showGifs overwrites it with each response's count, so later requests ask
     * for the size the server last returned.
     */
    private int pageSize = 30;
    public static MouldFragment newInstance() {
        return new MouldFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_mould, null);
        ButterKnife.bind(this, v);
        // For example, mode 1 gives blackWhite true, so each request sends 1 as its third argument
        // and each clicked item is marked black-and-white.
        blackWhite = mode != 0;

        setupRecyclerView();
        initAdapter();

        return v;
    }

    private boolean pendingRefresh;

    private void setupRecyclerView() {
        layoutManager = new WrapContentGridLayoutManager(getActivity(), 3, WrapContentGridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(
                DisplayUtils.dpToPx(11.0F),
                DisplayUtils.dpToPx(17.0F),
                DisplayUtils.dpToPx(0.0F),
                DisplayUtils.dpToPx(11.0F)));


        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        swipeRefreshLayout.setEnableLoadmore(false);
        ((SimpleItemAnimator) recyclerview.getItemAnimator()).setSupportsChangeAnimations(false);
        // Block touches while the list is being updated
        recyclerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loading;
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once scrolling stops near the end of the list
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loadingMore
                        && lastVisiblePosition + 3 >= layoutManager.getItemCount()) {
                    loadingMore = true;
                    loadGifs(pageSize, offset);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept up to date on every scroll so the idle check above can compare it with the
                // item count.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        if (adapter != null) {
        }
    }

    private void initAdapter() {
        handler = new Handler();
        gifItems = new ArrayList<>();
        adapter = new GifGridAdapter(getActivity(), gifItems);
        // Three columns share the screen width minus 56dp. For example, at 1080px and density 3,
        // 56dp is 168px, giving (1080 - 168) / 3 = 304px per item.
        adapter.itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56.0F)) / 3;
        recyclerview.setAdapter(adapter);
        adapter.setItemListener(new GifGridAdapter.GifItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition gives -1 for a view with no adapter position, so the
                // range check skips such clicks.
                int index = recyclerview.getChildAdapterPosition(v);
                if (index > -1 && index < gifItems.size()) {
                    gifItems.get(index).isBlackWhite = blackWhite;
                }
            }

            @Override
            public void onItemLongClick(View v) {
            }
        });

        dataService = new FeedApi();

        // The first load asks for offset 0, so its result replaces anything loadCache has already
        // shown.
        loadGifs(pageSize, 0);
    }


    /**
     * requestOffset is the offset sent to the server. 0 means a fresh load whose items replace the list; any
     * other value appends.
     */
    private void loadGifs(int pageSize, final int requestOffset) {
        // The third argument is 1 for black-and-white and 0 otherwise; observeOn moves the
        // callbacks to the UI thread, where they change views and gifItems.
        dataService.getGreyGifs(pageSize, requestOffset, blackWhite ? 1 : 0)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When the fragment has no activity or it is finishing, nothing is shown
                        // or reset.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        e.printStackTrace();

                        // A toast appears only when there is no network; any other error is just
                        // logged before the indicator stops.
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            ToastUtils.show("暂无网络,请稍后再试");
                        }

                        finishRefresh();
                    }

                    @Override
                    public void onNext(Object gifListJson) {
                        // The raw Subscriber passes an Object, so a value of any other type than
                        // GifListJson fails at this cast.
                        onGifList((GifListJson) gifListJson);
                    }

                    public void onGifList(GifListJson gifListJson) {
                        // A null response or item list leaves the grid unchanged, but
                        // finishRefresh still runs so a new end-of-list load can start. On success
                        // it runs here and again in onCompleted.
                        if (gifListJson != null && gifListJson.gifItemList != null) {
                            showGifs(gifListJson, requestOffset);
                        }

                        finishRefresh();
                    }


                });
    }

    /**
     * Clearing loadingMore re-arms the end-of-list trigger in the scroll listener.
     */
    private void finishRefresh(){
        loadingMore = false;
        swipeRefreshLayout.finishRefresh();
    }

    /**
     * The cached list is shown as a fresh load only while the adapter has no items, so it never
     * replaces items already fetched.
     */
    public void loadCache() {
        if (adapter == null || adapter.getItemCount() == 0) {
            GifListJson json = (GifListJson) CacheUtils.get(getActivity(), cacheKey);
            if (json != null) {
                showGifs(json, 0);
            }
        }
    }

    private void showGifs(GifListJson gifListJson, int requestOffset) {

        // loading is raised for the span of the list update; the touch listener consumes touches
        // while it is true.
        loading=true;

        offset = gifListJson.offset;
        pageSize = gifListJson.count;

        // A fresh load (requestOffset == 0) replaces the list, the cache's items included. Later pages go
        // to the end.
        if (requestOffset == 0) {
            gifItems.clear();
            gifItems.addAll(0, gifListJson.gifItemList);
        } else {
            gifItems.addAll(gifListJson.gifItemList);
        }
        // For an append, the inserted range starts at the old size. For example, 30 items plus a
        // page of 30 gives size 60 and a range of 30 items starting at 30.
        if (requestOffset <= 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(gifItems.size() - gifListJson.gifItemList.size(), gifListJson.gifItemList.size());
        }
        swipeRefreshLayout.finishRefresh();
        loading = false;
    }

}
