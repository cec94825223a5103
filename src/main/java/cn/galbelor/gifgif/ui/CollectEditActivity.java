/*
 * Lets the user select among the collected gifs in a 3-column grid, in one of two modes chosen by
 * the setResult extra. In pick mode the confirm and remove buttons return the selected items to
 * the caller, capped at maxSelectedNum; otherwise selected items can be moved to the top or
 * deleted after confirmation. Selection lives in each GifItem's isSelect flag, and the handlers
 * adjust selectedCount to match and mirror it in btn_collect_tip and the confirm label. Tapping an
 * item's image toggles selection and tapping elsewhere opens the preview. onDestroy clears
 * leftover flags before releasing the collection store.
 */
package cn.galbelor.gifgif.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.json.GifItem;
import cn.galbelor.gifgif.ui.adapter.GifSelectAdapter;
import cn.galbelor.gifgif.ui.adapter.SpacingItemDecoration;
import cn.galbelor.gifgif.utils.DisplayUtils;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.ToastUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CollectEditActivity extends StatusBarActivity {
    @BindView(R.id.header_title)
    TextView header_title;
    @BindView(R.id.btn_collect_tip)
    TextView btn_collect_tip;
    @BindView(R.id.grid_recycler)
    RecyclerView recyclerview;
    @BindView(R.id.btn_select_all)
    View btn_select_all;
    @BindView(R.id.btn_remove)
    TextView btn_remove;
    @BindView(R.id.btn_true)
    TextView btn_true;
    @BindView(R.id.refresh_load)
    TextView refresh_load;
    private GifSelectAdapter adapter;
    /**
     * Set from the setResult extra; true means this screen finishes with a result instead of
     * editing the collection.
     */
    public boolean pickMode;
    public ArrayList<GifItem> items;

    /**
     * Upper bound on selected items; 10000 is also the fallback when the extra is absent.
     */
    private int maxSelectedNum = 10000;
    /**
     * Count of items with isSelect set; each handler that flips flags adjusts or resets it.
     */
    private int selectedCount = 0;

    /**
     * With result true the caller gets request code 1001 and later reads the chosen list under
     * extra_result_gif; the extra keys must match the ones read in onCreate.
     */
    public static void start(Activity activity, boolean result, int maxSellectedNum) {
        Intent intent = new Intent(activity, CollectEditActivity.class);
        intent.putExtra("setResult", result);
        intent.putExtra("maxSellectedNum", maxSellectedNum);
        if (result)
            activity.startActivityForResult(intent, 1001);
        else
            activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        pickMode = getIntent().getBooleanExtra("setResult", false);
        maxSelectedNum = getIntent().getIntExtra("maxSellectedNum", 10000);
        header_title.setText(R.string.collect);
        // Removal, reordering and flag changes below all act on this list object obtained from the
        // store.
        items = SharedHolder.getCollectionStore().getCollectGifs();
        if (items.size() == 0) {
            refresh_load.setVisibility(View.VISIBLE);
        } else {
            refresh_load.setVisibility(View.GONE);
        }
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_edit;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        if (pickMode) {
            btn_true.setVisibility(View.VISIBLE);
            // The confirm label shows the count over the cap, e.g. 0/9 when opened with a cap of
            // 9; the header's right-hand button is hidden in this mode.
            btn_true.setText("确 定(" + selectedCount + "/" + maxSelectedNum + ")");
            findViewById(R.id.header_right).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.header_right)).setText("置顶");
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(12f),DisplayUtils.dpToPx(12f),DisplayUtils.dpToPx(12f),DisplayUtils.dpToPx(12f)));
        adapter = new GifSelectAdapter(this, items);
        recyclerview.setAdapter(adapter);
        adapter.setItemListener(new GifSelectAdapter.SelectableItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // A click on an ImageView is a selection toggle, and its tag holds the item view
                // used to find the position. Any other click is on the item itself and opens the
                // preview at that position.
                if (v instanceof ImageView) {
                    int position = recyclerview.getChildAdapterPosition((View) v.getTag());
                    if (position > -1 && position < items.size()) {
                        // The cap only blocks selecting one more item; deselecting is always
                        // allowed. With a cap of 3 and 3 selected, tapping an unselected item
                        // shows the toast, while tapping a selected one clears it.
                        if (selectedCount + 1 > maxSelectedNum && !items.get(position).isSelect) {
                            ToastUtils.show(getString(R.string.picture_message_max_num, maxSelectedNum));
                            return;
                        }
                        items.get(position).isSelect = !items.get(position).isSelect;
                        v.setSelected(items.get(position).isSelect);
                        if (items.get(position).isSelect) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }

                        // Keeps the count from going below zero.
                        selectedCount = selectedCount >= 0 ? selectedCount : 0;
                        btn_collect_tip.setText("" + selectedCount);
                        btn_true.setText("确 定(" + selectedCount + "/" + maxSelectedNum + ")");
                        // Re-checks whether every item is now selected so the select-all button
                        // matches.
                        updateSelectAllState();
                    }
                } else {
                    int position = recyclerview.getChildAdapterPosition(v);
                    TopicPicPreviewActivity.launch(CollectEditActivity.this, items, position);
                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });
    }

    @OnClick(R.id.btn_select_all)
    public void btn_select_all(View v) {
        v.setSelected(!v.isSelected());
        boolean isSelected = v.isSelected();
        // The flag is set on every item up to the cap, in list order. selectedCount then becomes
        // the number selected or 0.
        int selectable = maxSelectedNum;
        for (GifItem item : items) {
            // The && short-circuits, so selectable only counts down while selecting. With a cap of
            // 2 and four items, the first two get true (2 > 0, 1 > 0) and the rest get false.
            item.isSelect = isSelected && selectable-- > 0;
        }
        btn_collect_tip.setText("" + items.size());
        adapter.notifyDataSetChanged();

        if(isSelected){
            // Equals the number of flags the loop set, e.g. min(4, 2) = 2.
            selectedCount = Math.min(items.size(), maxSelectedNum);
            btn_collect_tip.setText("" + selectedCount);
        }
        else{
            btn_collect_tip.setText("0");
            selectedCount=0;
        }
        btn_true.setText("确 定(" + selectedCount + "/" + maxSelectedNum + ")");

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("tag","tag3:点击 全选");
        MobclickAgent.onEvent(this, "gg_event_collection_edit"  , map);

    }

    @OnClick(R.id.btn_remove)
    public void btn_remove(View v) {
        if(pickMode){
            // In pick mode this button confirms: selected items are gathered in list order with
            // their flags cleared, and the result is returned even if none were selected.
            ArrayList<GifItem> results=new ArrayList<>();
            for (GifItem item :items){
                if(item.isSelect){
                    results.add(item);
                    item.isSelect=false;
                }
            }
            selectedCount = 0;
            returnResult(results);
        }else {
            // In edit mode nothing is deleted without a selection and a confirmation in
            // showDeleteDialog.
            if (selectedCount == 0) {
                ToastUtils.show("请先选择要删除的收藏图片！");
                return;
            }
            showDeleteDialog();
        }
    }

    @OnClick(R.id.btn_true)
    public void btn_true(View v) {
        // The confirm button shares btn_remove's behaviour, so in pick mode both return the
        // result.
        btn_remove(v);
    }



    @OnClick(R.id.header_back)
    public void header_back(View v) {
        finish();
    }

    @OnClick(R.id.header_right)
    public void header_right(View v) {
        ArrayList<GifItem> selectedItems=new ArrayList<>();
        // The iterator's remove lets items be dropped from the list while it is being walked.
        for (Iterator<GifItem> iterator = items.iterator(); iterator.hasNext();) {
            GifItem item=iterator.next();
            if (item.isSelect) {
                item.isSelect=false;
                selectedItems.add(item);
                iterator.remove();
            }
        }
        // Moves the selected items to the front in their original relative order: [A, B*, C, D*]
        // becomes [B, D, A, C].
        items.addAll(0,selectedItems);
        btn_collect_tip.setText("0");
        selectedCount=0;
        btn_select_all.setSelected(false);
        adapter.notifyDataSetChanged();

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("tag","tag2:点击 置顶");
        MobclickAgent.onEvent(this, "gg_event_collection_edit"  , map);

    }

    public void updateSelectAllState() {
        // Starts true, so an empty list counts as all selected.
        boolean isSelect = true;
        for (GifItem item : items) {
            if (!item.isSelect) {
                isSelect = false;
                break;
            }
        }
        btn_select_all.setSelected(isSelect);
    }

    public void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.delete_tip)
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                        // Deletion happens only on the positive button; cancel leaves the list and
                        // the selection as they were.
                        for (Iterator<GifItem> iterator = items.iterator(); iterator.hasNext();) {
                            if (iterator.next().isSelect) {
                                iterator.remove();
                            }
                        }
                        btn_collect_tip.setText("0");
                        selectedCount=0;
                        btn_select_all.setSelected(false);
                        adapter.notifyDataSetChanged();

                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("tag","tag4:点击 删除");
                        MobclickAgent.onEvent(CollectEditActivity.this, "gg_event_collection_edit"  , map);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }


    @Override
    protected void onDestroy() {

        // Clears every flag so no item stays marked as selected once this screen is gone; with a
        // count of 0 the loop is skipped.
        if (selectedCount > 0) {
            for (GifItem item : items) {
                item.isSelect = false;
            }
        }
        SharedHolder.getCollectionStore().release();
        super.onDestroy();

    }


    protected void returnResult(List<GifItem> images) {
        // The list is put as a Serializable extra, so its items must be serializable for the
        // result to be delivered.
        setResult(RESULT_OK, new Intent()
                .putExtra("extra_result_gif", (Serializable) images));

        finish();
    }

}
