/*
 * Fills a grid with the category gifs held by the collection store. onCreateView inflates the
 * layout and binds the recycler and refresh layout through ButterKnife. initViews then hands the
 * items list to a GifSelectAdapter and turns off pull-to-refresh and load-more. Each onResume
 * refills that same list in place, notifies the adapter, and shows or hides the empty tip.
 * onResume and onPause bracket the page for Umeng analytics.
 */
package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows the collected gifs in a 3-column grid. The list is rebuilt from storage every time onResume()
 * runs.
 */
public class CategoryCollectFragment extends PageTrackingFragment {
    private ViewGroup rootView;
    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;  //下拉刷新
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    private GifSelectAdapter adapter;
    /**
     * The adapter is given this exact list in initViews, so it must be changed in place with clear
     * and addAll; assigning a new list would leave the adapter showing the old one.
     */
    public ArrayList<GifItem> items = new ArrayList<>();

    private TextView emptyTipView;

    public static CategoryCollectFragment newInstance() {
        return new CategoryCollectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_work, null);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
//        界面加载即友盟统计集合界面见播放
        MobclickAgent.onPageStart("CollectFragment");
        items.clear();
        // emptyTipView is assigned in initViews, so onResume() must not run before onCreateView.
        emptyTipView.setText(R.string.collect_topic_empty_tip);
        items.addAll(SharedHolder.getCollectionStore().getCategoryGifs());
        if (adapter != null)
            adapter.notifyDataSetChanged();
        updateEmptyState();
    }
    @Override
    public void onPause() {
        super.onPause();
//        界面消失即友盟统计集合界面见播放
        MobclickAgent.onPageEnd("CollectFragment") ;
    }

    private void initViews() {
        // The layout's refresh_load view is reused as the empty tip, and onResume sets its text.
        emptyTipView = rootView.findViewById(R.id.refresh_load);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(10f),DisplayUtils.dpToPx(10f),DisplayUtils.dpToPx(10f),DisplayUtils.dpToPx(10f)));
        adapter = new GifSelectAdapter(this, items);
        // Integer division: a 1080 px wide screen where dpToPx(40f) is 120 gives (1080 - 120) / 3
        // = 320 px per cell.
        adapter.itemHeight = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40f)) / 3;
        recyclerview.setAdapter(adapter);
        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition returns -1 for a view without an adapter position, and
                // the size check guards against the list having shrunk since the view was bound.
                int position = recyclerview.getChildAdapterPosition(v);
                if (position > -1 && position < items.size()) {
                    GifItemActivity.start(getActivity(), items.get(position));
                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });

        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh at once because there is nothing to reload; refresh is also
                // disabled just below.
                swipeRefreshLayout.finishRefresh();
            }
        });
        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadmore(false);
    }

    private void updateEmptyState() {
        // The tip shows only when an adapter exists and reports zero items; without an adapter it
        // is hidden.
        if (adapter != null && adapter.getItemCount() == 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        // This also stops any refresh indicator still running when onResume calls it.
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is kept in a field, so it is detached from whatever parent holds it when the
        // fragment's view is torn down.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            // Only rootView is detached; the parent's other children stay.
            parent.removeView(rootView);
        }
    }
}
