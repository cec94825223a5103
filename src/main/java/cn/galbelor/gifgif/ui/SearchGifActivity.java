/*
 * Lets the user search GIFs by keyword and shows results in a three-column paged grid, plus tag
 * clouds of hot words from FeedApi and search history from CollectionStore. A keyboard search
 * action, a tap on a hot or history tag, and a pull-to-refresh all end in fetchGifs with start 0,
 * which replaces the results. Scrolling near the end passes the current item count to append the
 * next page while the server reports more. Every request finishes in onSearchFinished, which
 * clears the loading flag, toggles the empty view and closes the refresh header. A long-pressed
 * item opens a ShareDialog, which this activity also feeds activity results and back presses.
 */
package cn.galbelor.gifgif.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.json.GifListJson;
import cn.galbelor.gifgif.json.HotWordsJson;
import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.share.ShareDialog;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.utils.DeviceIdProvider;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;

public class SearchGifActivity extends StatusBarActivity {

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;
    @BindView(R.id.search_text)
    EditText searchText;
    @BindView(R.id.id_flowlayout)
    TagFlowLayout hotSearch;
    @BindView(R.id.id_flowlayout_history)
    TagFlowLayout historySearch;
    @BindView(R.id.history_layout)
    View history_layout;

    private GifSelectAdapter adapter;
    private FeedApi repository;
    private ArrayList<GifItem> gifItems;
    private int pageSize = 30;
    private int offset;
    private String keyword = "";
    private int lastVisiblePosition;
    private GridLayoutManager layoutManager;
    /**
     * The server's more flag from the last page; 1 lets the scroll listener request another page,
     * and any other value triggers the one-time end toast.
     */
    private int hasMore = 1;
    /**
     * Makes sure the "no more" toast is shown only once for each search.
     */
    private boolean reachedEnd;
    /**
     * Set for the whole request in fetchGifs and cleared in onSearchFinished, so a page request
     * arriving in between is dropped.
     */
    private boolean loading = false;
    /**
     * The current search request, unsubscribed before the next one starts so an outdated response
     * cannot replace newer results.
     */
    private Subscription searchSubscription;
    /**
     * Set only while a long-press share dialog is open; onActivityResult and the back key both
     * dismiss it and set it back to null.
     */
    private ShareDialog shareDialog;
    private ArrayList<String> hotWords;
    private ArrayList<String> historyWords;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchGifActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setupViews();
        setupData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_gif;
    }

    /**
     * Three columns with 12dp spacing and load-more off because paging comes from the scroll
     * listener; pull-to-refresh reruns the current keyword from the start.
     */
    private void setupViews() {
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F),
                DisplayUtils.dpToPx(12.0F), DisplayUtils.dpToPx(12.0F)));
        swipeRefreshLayout.setEnableLoadmore(false);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                fetchGifs(keyword, 0);
            }
        });

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Near the end of the list: load the next page or tell once that nothing is left
                    if (lastVisiblePosition + 2 >= layoutManager.getItemCount()) {
                        if (hasMore == 1) {
                            // The next start is the number of items already shown, e.g. 30 results
                            // give start 30; fetchGifs drops it if a request is still running.
                            fetchGifs(keyword, gifItems.size());
                        } else {
                            if (!reachedEnd) {
                                ToastUtils.show("没有更多了");
                                reachedEnd = true;
                            }
                        }
                    }
                }
                // Runs on every scroll state change, not only at the end of the list, so any
                // scroll of the grid closes the keyboard.
                DeviceIdProvider.hideSoftInput(SearchGifActivity.this);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor still handle the action itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(searchText.getText())) {
                    // Only a non-empty query reaches here; the keyword field is updated first so
                    // that later paging and pull-to-refresh reuse it.
                    keyword = searchText.getText().toString();
                    fetchGifs(keyword, 0);
                    CollectionStore.getInstance().addSearchHistory(keyword);
                    history_layout.setVisibility(View.VISIBLE);
                    historySearch.getAdapter().notifyDataChanged();
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入框为空时，隐藏列表
                if (TextUtils.isEmpty(searchText.getText())) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                    findViewById(R.id.refresh_load).setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick(R.id.header_back)
    public void header_back(View v) {
        finish();
    }

    @OnClick(R.id.search_button_delete)
    public void search_button_delete(View v) {
        // Clearing the text fires afterTextChanged, which hides the results and the empty view.
        searchText.setText("");
    }

    @OnClick(R.id.clean_all_his)
    public void clean_all_his(View v) {
        // historyWords is the list object handed to the history tag adapter, so it is cleared in
        // place and the adapter notified before the stored history is wiped.
        historyWords.clear();
        historySearch.getAdapter().notifyDataChanged();
        CollectionStore.getInstance().clearSearchHistory();
        history_layout.setVisibility(View.GONE);
    }

    private void setupData() {
        hotWords = new ArrayList<>();
        // This list from CollectionStore backs the history tags; the history layout is hidden only
        // when the list is non-null and empty.
        historyWords = CollectionStore.getInstance().getSearchHistory();
        if (historyWords != null && historyWords.size() == 0) {
            history_layout.setVisibility(View.GONE);
        }
        // hotWords starts empty; the getHotWords response below appends to this same list and
        // redraws the tags.
        hotSearch.setAdapter(new TagAdapter<String>(hotWords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.search_flow,
                        hotSearch, false);
                tv.setText(s);
                return tv;
            }
        });

        historySearch.setAdapter(new TagAdapter<String>(historyWords) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.search_flow,
                        historySearch, false);
                tv.setText(s);
                return tv;
            }
        });

        hotSearch.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tag positions index the same lists the tag adapters were given, so the tapped
                // word is read straight from them.
                performSearch(hotWords.get(position));
                return true;
            }
        });

        historySearch.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                performSearch(historyWords.get(position));
                return true;
            }
        });

        gifItems = new ArrayList<>();
        repository = new FeedApi();
        recyclerview.setAdapter(adapter = new GifSelectAdapter(this, gifItems));
        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View v) {
                int childPosition = recyclerview.getChildAdapterPosition(v);
                if (childPosition > -1 && childPosition < gifItems.size()) {
                    // Tags the tapped item as coming from search and opens the preview with the
                    // whole result list, the tapped position and the keyword.
                    gifItems.get(childPosition).from = "search";
                    GifPreviewActivity.start(SearchGifActivity.this, gifItems, childPosition, keyword);
                }
            }

            @Override
            public void onItemLongClick(View v) {
                int childPosition = recyclerview.getChildAdapterPosition(v);
                if (childPosition > -1 && childPosition < gifItems.size()) {
                    // A new dialog replaces any earlier reference; it stays in shareDialog so
                    // activity results and the back key can reach it.
                    shareDialog = new ShareDialog(SearchGifActivity.this, gifItems.get(childPosition));
                    shareDialog.sourceTag = "search";
                    shareDialog.show();
                }
            }
        });

        // Hot words arrive asynchronously; on error only the stack trace is printed, so the hot
        // tags stay empty.
        repository.getHotWords().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleHotWords((HotWordsJson) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void handleHotWords(HotWordsJson json) {
                        hotWords.addAll(json.hotWords);
                        hotSearch.getAdapter().notifyDataChanged();
                    }
                });
    }

    /**
     * Puts the tapped word in the box with the cursor at its end, then does what the keyboard
     * search action does: a new search from 0, a history entry, and a visible, refreshed history
     * tag cloud.
     */
    private void performSearch(String keyword) {
        this.keyword = keyword;
        searchText.setText(keyword);
        searchText.setSelection(keyword.length());
        fetchGifs(keyword, 0);
        CollectionStore.getInstance().addSearchHistory(keyword);
        history_layout.setVisibility(View.VISIBLE);
        historySearch.getAdapter().notifyDataChanged();
    }

    /**
     * Start 0 begins a new search that replaces the results. Any other start appends a page. While
     * a request is in flight, a further page is dropped; a new search drops the request instead.
     */
    private void fetchGifs(final String keyword, final int start) {
        if (loading && start != 0)
            return;
        if (searchSubscription != null)
            searchSubscription.unsubscribe();
        loading = true;
        searchSubscription = repository.searchGifs(start, keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleGifList((GifListJson) o);
                    }

                    @Override
                    public void onCompleted() {
                        onSearchFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onSearchFinished();
                    }

                    public void handleGifList(GifListJson json) {
                        // offset and pageSize are stored from the response, while hasMore decides
                        // whether the scroll listener asks for another page.
                        offset = json.offset;
                        pageSize = json.count;
                        hasMore = json.more;

                        // Only start 0 clears the results and re-arms the end-of-list toast; e.g.
                        // a new search after 60 results clears them, so oldListSize is 0 and
                        // updateList does a full refresh.
                        boolean needReset = start == 0;

                        if (needReset && adapter != null)
                            gifItems.clear();
                        if (needReset)
                            reachedEnd = false;

                        int oldListSize = gifItems.size();
                        gifItems.addAll(json.gifItemList);
                        updateList(oldListSize, json.gifItemList.size());
                        // onSearchFinished runs here and again from onCompleted; both calls set
                        // the same state.
                        onSearchFinished();
                    }
                });
    }

    private void onSearchFinished() {
        // refresh_load is shown when a finished search left no items and hidden otherwise; loading
        // is cleared on error too, so a failed page does not block later paging.
        if (adapter != null && adapter.getItemCount() == 0) {
            findViewById(R.id.refresh_load).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.refresh_load).setVisibility(View.GONE);
        }
        loading = false;
        swipeRefreshLayout.finishRefresh();
    }

    private void updateList(int oldListSize, int addCount) {
        // Makes the results visible again after afterTextChanged may have hidden them. An empty
        // old list gets a full notify, which also covers the reset case where the list was just
        // cleared. Otherwise only the appended range is announced, e.g. 30 old and 30 new items
        // give notifyItemRangeInserted(30, 30).
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            if (oldListSize <= 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(oldListSize, addCount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to the open share dialog's handleSelectResult, then the dialog is
        // dismissed and released; with no dialog open, the result goes no further than super.
        if (shareDialog != null) {
            shareDialog.handleSelectResult(requestCode, resultCode, data);
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key-down while the share dialog is still showing only closes the dialog;
        // returning without calling super keeps that press out of the activity's normal key
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (shareDialog != null && !shareDialog.dismissed) {
                shareDialog.dismiss();
                shareDialog = null;
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
