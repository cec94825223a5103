/*
 * Shows one GIF package's emoticons in a three-column grid, pages them in from
 * FeedApi.getPackageGifs, and lets the user favourite the whole package. The launching intent must
 * carry the package under "gifItem", because onCreate wires nothing without it. initData builds
 * the list and adapter and requests the first page. loadGifs guards each request with the loading
 * flag, and handleResult appends or replaces items before finishLoading clears the flag and the
 * refresh spinner. A tap opens the editor, and a long press opens a ShareDialog that later
 * receives activity results and back presses.
 */
package cn.galbelor.gifgif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.BaseJson;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.share.ShareDialog;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.EventTracker;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import rx.Subscriber;

public class GifItemActivity extends StatusBarActivity {

    /**
     * Kept as a field so the scroll listener can compare the last visible position with the item
     * count.
     */
    private GridLayoutManager layoutManager;
    /**
     * Refreshed on every onScrolled and read only when scrolling settles, so it holds the position
     * from the last movement.
     */
    private int lastVisibleItem;
    /**
     * The server's "more" value from the latest page; only 1 lets the scroll listener ask for
     * another page, and the initial 1 allows the first one.
     */
    private int hasMore = 1;
    private GifSelectAdapter gifItemAdapter;
    /**
     * True while a getPackageGifs request is running; loadGifs returns at once while it is set, so
     * a pull-to-refresh during a page load is dropped.
     */
    private boolean loading = false;
    /**
     * Set by a long press and cleared when onActivityResult or the back key dismisses it; both
     * check it for null first.
     */
    private ShareDialog shareDialog;

    /**
     * 当前包的表情列表
     */
    private ArrayList<GifItem> gifItems;

    /**
     * The package travels as a Serializable extra under "gifItem", the key onCreate reads back.
     */
    public static void start(Context context, GifItem gifItem) {
        Intent intent = new Intent(context, GifItemActivity.class);
        intent.putExtra("gifItem", gifItem);
        context.startActivity(intent);
    }

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;

    @BindView(R.id.header_right)
    View collectBtn;

    private FeedApi gifRepository;
    private int offset;
    /**
     * Sent as the count of every request; it starts at 30 and is overwritten by each response's
     * count, so later pages use the server's size.
     */
    private int pageSize = 30;
    private GifItem gifItem;
    /**
     * Makes the "no more" toast appear once per screen, no matter how often the user reaches the
     * bottom again.
     */
    private boolean endReached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        gifItem = (GifItem) getIntent().getSerializableExtra("gifItem");
        // With no package in the intent the screen stays empty: no adapter, listeners or
        // repository are set up and nothing loads.
        if (gifItem != null) {
            initView();
            initData();

            EventTracker.trackEvent("tag2:进入表情详情页面次数", "gg_event_gif_package");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gif_item;
    }

    private void initView() {
        ((TextView) findViewById(R.id.header_title)).setText(gifItem.categoryName);
        layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        // Gives 12dp of spacing on the left, top, right and bottom of each cell.
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(12.0F),
                DisplayUtils.dpToPx(12.0F),
                DisplayUtils.dpToPx(12.0F),
                DisplayUtils.dpToPx(12.0F)));
        // The layout's own load-more is off because paging is driven by the RecyclerView scroll
        // listener below.
        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reloading from offset 0 makes handleResult clear the list before adding the
                // fresh page.
                loadGifs(pageSize, 0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with lastVisibleItem within two of layoutManager.getItemCount().
                // For example, getItemCount() at 30 and lastVisibleItem at 28 triggers a load at offset
                // gifItems.size().
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 2 >= layoutManager.getItemCount()) {
                    if (hasMore == 1) {
                        // The offset is the number of items already held, so a list of 30 asks for
                        // the page starting at item 30.
                        loadGifs(pageSize, gifItems.size());
                    } else if (!endReached) {
                        ToastUtils.show("没有更多了");
                        endReached = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

        // The button's selected state mirrors the local collection, and header_right reads it back
        // to decide between adding and removing.
        if (CollectionStore.getInstance().isCategoryGif(gifItem)) {
            collectBtn.setSelected(true);
        } else {
            collectBtn.setSelected(false);
        }
    }

    @OnClick(R.id.header_back)
    public void header_back(View view) {
        finish();
    }

    @OnClick(R.id.header_right)
    public void header_right(View view) {
        // The local store and the button change first; the server is then told 1 if the package is
        // now favourited and 0 if not.
        if (!view.isSelected()) {
            CollectionStore.getInstance().addCategoryGif(gifItem);
            view.setSelected(true);
            ToastUtils.showLong("已保存至收藏-表情包");
        } else {
            CollectionStore.getInstance().removeCategoryGif(gifItem);
            view.setSelected(false);
            ToastUtils.showLong("已取消收藏");
        }
        if (gifItem != null) {
            gifRepository.favPackage(gifItem.id, view.isSelected() ? 1 : 0)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleResult((BaseJson) o);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }

        EventTracker.trackEvent("tag3:表情包收藏点击次数数", "gg_event_gif_package");
    }

    private void handleResult(BaseJson result) {
    }

    private void initData() {
        // The adapter shares this same list, so the changes handleResult makes, followed by its
        // notify calls, are what update the grid.
        gifItems = new ArrayList<>();

        gifRepository = new FeedApi();
        gifItemAdapter = new GifSelectAdapter(this, gifItems);
        recyclerview.setAdapter(gifItemAdapter);
        gifItemAdapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // RecyclerView reports -1 for a view it no longer maps to a position, and the
                // upper bound guards against a list that has just been cleared.
                int itemPosition = recyclerview.getChildAdapterPosition(view);
                if (itemPosition > -1 && itemPosition < gifItems.size()) {
                    GifItem feedItem = gifItems.get(itemPosition);
                    // Tags the item as coming from a package before the editor opens it.
                    feedItem.from = "package";
                    EditPicActivity.start(GifItemActivity.this, feedItem);
                }
            }

            @Override
            public void onItemLongClick(View view) {
                int itemPosition = recyclerview.getChildAdapterPosition(view);
                if (itemPosition > -1 && itemPosition < gifItems.size()) {
                    shareDialog = new ShareDialog(GifItemActivity.this, gifItems.get(itemPosition));
                    shareDialog.sourceTag = "feed";
                    shareDialog.show();
                }
            }
        });

        loadGifs(pageSize, 0);
    }

    private void loadGifs(int count, final int offset) {
        // A second call while one request is outstanding does nothing, for example a refresh while
        // a scroll page is loading.
        if (loading) return;

        loading = true;

        // The offset is captured as final so the callback passes the requested offset on to
        // handleResult, which uses it to decide whether to replace the list.
        gifRepository.getPackageGifs(count, offset, gifItem.id)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((GifListJson) o, offset);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after success as well as error, so the flag and the spinner are
                        // reset even when no page arrived.
                        finishLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        finishLoading();
                    }
                });
    }

    private void finishLoading() {
        // An empty adapter means the first load failed or returned nothing, so the retry view is
        // shown, and its click restarts from offset 0.
        if (gifItemAdapter != null && gifItemAdapter.getItemCount() == 0) {
            findViewById(R.id.refresh_load).setVisibility(View.VISIBLE);
            findViewById(R.id.refresh_load).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeRefreshLayout.autoRefresh();
                    loadGifs(pageSize, 0);
                }
            });

        } else {
            findViewById(R.id.refresh_load).setVisibility(View.GONE);
        }
        loading = false;
        swipeRefreshLayout.finishRefresh();
    }

    private void handleResult(GifListJson gifList, int requestOffset) {
        // Offset, page size and the more flag are all taken from the server reply and drive the
        // next request.
        this.offset = gifList.offset;
        this.pageSize = gifList.count;
        this.hasMore = gifList.more;

        // a request from the start replaces the list
        if (requestOffset == 0 && gifItemAdapter != null) {
            gifItems.clear();
        }

        // The insert position is taken before adding; with 30 items held and 30 arriving,
        // insertPos is 30 and rows 30 to 59 are announced.
        int insertPos = gifItems.size();
        gifItems.addAll(gifList.gifItemList);
        notifyItemsAdded(insertPos, gifList.gifItemList.size());
        finishLoading();
    }

    private void notifyItemsAdded(int insertPos, int size) {
        if (gifItemAdapter != null) {
            // At position 0 the rows were just cleared, so the whole set is redrawn; otherwise
            // only the new range is inserted and the existing rows stay.
            if (insertPos <= 0) {
                gifItemAdapter.notifyDataSetChanged();
            } else {
                gifItemAdapter.notifyItemRangeInserted(insertPos, size);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens the share dialog started are handed to it, then the dialog is
        // closed and dropped; with no dialog open they are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (shareDialog != null) {
            shareDialog.handleSelectResult(requestCode, resultCode, data);
            shareDialog.dismiss();
            shareDialog = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // A back key-down closes an open share dialog and is not passed on, so the activity stays;
        // every other key event goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (shareDialog != null && !shareDialog.dismissed) {
                shareDialog.dismiss();
                shareDialog = null;
                result = false;
            } else {
                result = super.dispatchKeyEvent(event);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
