/*
 * Connects TopicCollectedFragment's three bound fields to views in an inflated layout, and clears
 * them again. The constructor looks each id up as a required view and casts the grid and refresh
 * views to their types. unbind sets every field back to null.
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

public class TopicCollectedFragment_ViewBinding implements Unbinder {
  private TopicCollectedFragment target;

  @UiThread
  public TopicCollectedFragment_ViewBinding(TopicCollectedFragment target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.tip_empty = Utils.findRequiredView(source, R.id.tip_empty, "field 'tip_empty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicCollectedFragment target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.tip_empty = null;
  }
}
