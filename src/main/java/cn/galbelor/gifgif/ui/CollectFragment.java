package cn.galbelor.gifgif.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.gifgif.MainActivity;
import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.share.ShareDialog;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of collected GIFs. It shows a copy of the shared collection in gifItems, and onResume() refills
 * that copy each time it runs.
 */
public class CollectFragment extends PageTrackingFragment {

    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;

    @BindView(R.id.grid_swipe_refresh)
    SmartRefreshLayout swipeRefreshLayout;

    private TextView emptyTipView;

    private ViewGroup rootView;
    private GifSelectAdapter adapter;

    /**
     * The adapter is built with this same list object, so any change to it shows in the grid only
     * after notifyDataSetChanged().
     */
    public ArrayList<GifItem> gifItems = new ArrayList<GifItem>();

    /**
     * sectionNumber is ignored; each call returns a new fragment with no arguments.
     */
    public static CollectFragment newInstance(int sectionNumber) {
        return new CollectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent the root's XML layout params are not applied. rootView is kept in a
        // field so onDestroyView can detach it.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.frag_work, null);
        ButterKnife.bind(this, rootView);

        setupRecyclerView();

        /*去除本地文件已不存在的收藏*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A Handler created here posts to the thread that created it, the UI thread in
                // onCreateView, so this runs on that thread 500 ms later. Any exception is
                // swallowed, so a failing check leaves the collection unchanged.
                try {
                    // Matches are gathered first and removed after the loop, because removing from
                    // the list while the for-each loop walks it would disturb the iteration.
                    ArrayList<GifItem> removeList = new ArrayList<GifItem>();
                    for (GifItem item : SharedHolder.getCollectionStore().getCollectedItems()) {
                        if (item.getUrl() != null && item.getUrl().startsWith("file://")) {
                            String path = item.getUrl().replace("file://", "");
                            File file = new File(path);
                            if (file != null && !file.exists()) {
                                removeList.add(item);
                            }
                        }
                    }
                    SharedHolder.getCollectionStore().getCollectedItems().removeAll(removeList);
                    // The shown copy loses the same entries, and the grid and the empty tip follow.
                    if (removeList.size() > 0) {
                        gifItems.removeAll(removeList);
                        adapter.notifyDataSetChanged();
                        updateEmptyState();
                    }
                } catch (Exception e) {
                }
            }
        }, 500);

        swipeRefreshLayout.setEnableRefresh(false);
        swipeRefreshLayout.setEnableLoadmore(false);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CollectFragment");

        // Clearing and refilling makes gifItems a fresh snapshot of the store on each resume.
        // addAll copies references, so both lists share the same GifItem objects.
        gifItems.clear();
        emptyTipView.setText(R.string.collect_empty_tip);
        gifItems.addAll(SharedHolder.getCollectionStore().getCollectedItems());
        // adapter is only null if onResume runs before setupRecyclerView.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CollectFragment");
    }

    private void setupRecyclerView() {

        emptyTipView = rootView.findViewById(R.id.refresh_load);
        // Three vertical, non-reversed columns with 12dp of spacing on each of the four sides.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(glm);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(12f), DisplayUtils.dpToPx(12f), DisplayUtils.dpToPx(12f), DisplayUtils.dpToPx(12f)));
        adapter = new GifSelectAdapter(this, gifItems);
        recyclerview.setAdapter(adapter);

        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {

            @Override
            public void onItemClick(View view) {
                // getChildAdapterPosition gives -1 for a view that is not bound, and the size
                // check also covers a list that shrank after the view was laid out.
                int index = recyclerview.getChildAdapterPosition(view);
                if (index > -1 && index < gifItems.size()) {
                    GifItem item = gifItems.get(index);
                    // Only an empty source is replaced by "fav". Because the object is shared with
                    // the store, the change is visible there too.
                    if(TextUtils.isEmpty(item.from))
                        item.from = "fav";
                    EditPicActivity.start(getActivity(), item);
                }
            }

            @Override
            public void onItemLongClick(View view) {
                int index = recyclerview.getChildAdapterPosition(view);
                if (index > -1 && index < gifItems.size()) {
                    // The cast throws ClassCastException unless getActivity().getParent() is a MainActivity.
                    MainActivity activity = ((MainActivity) CollectFragment.this.getActivity().getParent());
                    // Any earlier dialog reference held by the activity is dropped before the new
                    // one is assigned.
                    activity.shareDialog = null;
                    activity.shareDialog = new ShareDialog(activity, gifItems.get(index));
                    activity.shareDialog.sourceTag = "favor";
                    activity.shareDialog.collectable = false;
                    activity.shareDialog.show();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The listener only calls finishRefresh(), so a pull reloads no data.
                swipeRefreshLayout.finishRefresh();
            }
        });
        swipeRefreshLayout.setEnableLoadmore(false);
    }

    /**
     * The tip shows only when an adapter exists and has no items, and a null adapter hides it.
     * Every call also ends any refresh in progress.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getItemCount() == 0) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        swipeRefreshLayout.finishRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView survives in the field, so it is detached from its old parent before the
        // fragment's view is torn down.
        ViewGroup container = (ViewGroup) rootView.getParent();
        if (container != null) {
            // Only rootView is detached; the container's other children stay, and it is laid out
            // again.
            container.removeView(rootView);
        }
    }
}
