/*
 * Connects GifCategoryListFragment's view fields (the grid, the horizontal strip, the refresh
 * layout, the retry view and the header) to views in its inflated layout, by id, when the fragment
 * calls ButterKnife.bind. unbind clears all five fields and the link to the fragment.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.widget.RecyclerViewHeader;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GifCategoryListFragment_ViewBinding implements Unbinder {
  private GifCategoryListFragment target;

  @UiThread
  public GifCategoryListFragment_ViewBinding(GifCategoryListFragment target, View source) {
    this.target = target;

    // Each lookup throws with the field's name if its id is missing from the layout or the view
    // has another type, so the fragment never runs with these fields null.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.recyclerviewHorizontal = Utils.findRequiredViewAsType(source, R.id.grid_recycler_horizontal, "field 'recyclerviewHorizontal'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.refresh_load = Utils.findRequiredView(source, R.id.refresh_load, "field 'refresh_load'");
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RecyclerViewHeader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GifCategoryListFragment target = this.target;
    // unbind may be called once; a later call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the destroyed views.
    target.recyclerview = null;
    target.recyclerviewHorizontal = null;
    target.swipeRefreshLayout = null;
    target.refresh_load = null;
    target.header = null;
  }
}
