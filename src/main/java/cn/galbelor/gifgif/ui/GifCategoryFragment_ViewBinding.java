/*
 * Connects GifCategoryFragment's view fields to views in its inflated layout, by id, when the
 * fragment calls ButterKnife.bind. unbind clears those fields and the link to the fragment again.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class GifCategoryFragment_ViewBinding implements Unbinder {
  private GifCategoryFragment target;

  @UiThread
  public GifCategoryFragment_ViewBinding(GifCategoryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing from
    // the layout or the view has another type.
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.refresh_load = Utils.findRequiredView(source, R.id.refresh_load, "field 'refresh_load'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GifCategoryFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.refresh_load = null;
  }
}
