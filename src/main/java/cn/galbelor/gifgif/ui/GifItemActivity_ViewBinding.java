/*
 * Attaches GifItemActivity's annotated view fields and click handlers to views found in its
 * window, and detaches them in unbind. The grid, the refresh layout and both header views are
 * looked up as required views. Clicks go through debouncing listeners that drop rapid repeat taps
 * before calling header_right or header_back.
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

public class GifItemActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses its null state to detect a second unbind.
   */
  private GifItemActivity target;

  /**
   * The header views are kept only so unbind can remove their click listeners.
   */
  private View viewHeaderBack;

  private View viewHeaderRight;

  @UiThread
  public GifItemActivity_ViewBinding(GifItemActivity target) {
    // Searches the window's decor view, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GifItemActivity_ViewBinding(final GifItemActivity target, View source) {
    this.target = target;

    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    View view;
    // One view serves both as the collectBtn field and as the source of header_right clicks.
    view = Utils.findRequiredView(source, R.id.header_right, "field 'collectBtn' and method 'header_right'");
    target.collectBtn = view;
    viewHeaderRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.header_right(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_back, "method 'header_back'");
    viewHeaderBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.header_back(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GifItemActivity target = this.target;
    // Unbinding twice throws, because the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.collectBtn = null;

    // Removing the listeners stops the views from holding on to the activity through the click
    // callbacks.
    viewHeaderRight.setOnClickListener(null);
    viewHeaderRight = null;
    viewHeaderBack.setOnClickListener(null);
    viewHeaderBack = null;
  }
}
