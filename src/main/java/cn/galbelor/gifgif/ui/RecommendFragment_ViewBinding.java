/*
 * Binds RecommendFragment's views by id and wires its local-picture button, then undoes both in
 * unbind. The constructor looks each view up with ButterKnife's Utils helpers, which fail if a
 * required id is missing from source, and casts the list and refresh layout to their types. It
 * routes clicks through DebouncingOnClickListener to button_local_pic. unbind clears the target
 * reference first, so a second call throws IllegalStateException; it then nulls the fragment
 * fields and removes the click listener.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class RecommendFragment_ViewBinding implements Unbinder {
  private RecommendFragment target;

  /**
   * Kept so that unbind can remove the click listener set on it.
   */
  private View buttonLocalPic;

  @UiThread
  public RecommendFragment_ViewBinding(final RecommendFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.refresh_load = Utils.findRequiredView(source, R.id.refresh_load, "field 'refresh_load'");
    view = Utils.findRequiredView(source, R.id.button_local_pic, "method 'button_local_pic'");
    buttonLocalPic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_local_pic(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecommendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.refresh_load = null;

    buttonLocalPic.setOnClickListener(null);
    buttonLocalPic = null;
  }
}
