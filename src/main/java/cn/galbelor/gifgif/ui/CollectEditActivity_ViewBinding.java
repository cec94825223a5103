/*
 * Wires CollectEditActivity's fields and click handlers to views found by id. The constructor
 * looks up each required view and stores the typed ones in the activity's fields. For the five
 * clickable views it keeps a private reference and installs a debouncing listener that forwards to
 * the activity method of the same name. unbind reverses this: it nulls the activity's fields,
 * removes each listener, drops the private references, and throws if called a second time. The
 * one-argument constructor searches the window's decor view, so the layout must already be set
 * when it runs.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

public class CollectEditActivity_ViewBinding implements Unbinder {
  private CollectEditActivity target;

  /**
   * These view references are kept only so unbind can detach the click listeners.
   */
  private View selectAllView;

  private View removeView;

  private View trueView;

  private View headerBackView;

  private View headerRightView;

  @UiThread
  public CollectEditActivity_ViewBinding(CollectEditActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectEditActivity_ViewBinding(final CollectEditActivity target, View source) {
    this.target = target;

    View view;
    target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
    target.btn_collect_tip = Utils.findRequiredViewAsType(source, R.id.btn_collect_tip, "field 'btn_collect_tip'", TextView.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    // btn_select_all is stored as a plain View, so no type check is made.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'btn_select_all' and method 'btn_select_all'");
    target.btn_select_all = view;
    selectAllView = view;
    // ButterKnife's debouncing listener filters rapid repeat clicks before calling doClick, which
    // routes the click to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_select_all(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove, "field 'btn_remove' and method 'btn_remove'");
    // castView checks that the found view is a TextView and fails with the field name otherwise.
    target.btn_remove = Utils.castView(view, R.id.btn_remove, "field 'btn_remove'", TextView.class);
    removeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_remove(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_true, "field 'btn_true' and method 'btn_true'");
    target.btn_true = Utils.castView(view, R.id.btn_true, "field 'btn_true'", TextView.class);
    trueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_true(v);
      }
    });
    target.refresh_load = Utils.findRequiredViewAsType(source, R.id.refresh_load, "field 'refresh_load'", TextView.class);
    // header_back and header_right have no field, only a click method, so the lookup description
    // names just the method.
    view = Utils.findRequiredView(source, R.id.header_back, "method 'header_back'");
    headerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.header_back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_right, "method 'header_right'");
    headerRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.header_right(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectEditActivity target = this.target;
    // Unbinding twice throws because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header_title = null;
    target.btn_collect_tip = null;
    target.recyclerview = null;
    target.btn_select_all = null;
    target.btn_remove = null;
    target.btn_true = null;
    target.refresh_load = null;

    // Removing each listener stops the views from holding the anonymous listeners, which reference
    // the activity.
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    removeView.setOnClickListener(null);
    removeView = null;
    trueView.setOnClickListener(null);
    trueView = null;
    headerBackView.setOnClickListener(null);
    headerBackView = null;
    headerRightView.setOnClickListener(null);
    headerRightView = null;
  }
}
