/*
 * Connects PublishPostActivity's annotated fields and click methods to views found under a given
 * root. Each required view is looked up by id, cast to its field type and stored in the activity.
 * Clickable views get a DebouncingOnClickListener that forwards to the matching method. Because
 * lookups fail when an id is absent, the layout must already be in place when the constructor
 * runs. unbind clears the fields and listeners and can only be called once.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

public class PublishPostActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and used to detect a second unbind.
   */
  private PublishPostActivity target;

  /**
   * These view fields keep each clicked view so unbind can remove its listener; the small buttons
   * and layout_click have no activity field, so these are their only references.
   */
  private View view2131624122;

  private View view2131624152;

  private View view2131624139;

  private View view2131624101;

  private View view2131624154;

  private View view2131624155;

  private View view2131624159;

  @UiThread
  public PublishPostActivity_ViewBinding(PublishPostActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PublishPostActivity_ViewBinding(final PublishPostActivity target, View source) {
    this.target = target;

    View view;
    target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
    // The same view serves as both the header_right field and the source of header_right clicks.
    view = Utils.findRequiredView(source, R.id.header_right, "field 'header_right' and method 'header_right'");
    target.header_right = Utils.castView(view, R.id.header_right, "field 'header_right'", TextView.class);
    view2131624122 = view;
    // A debouncing listener ignores further clicks that arrive right after one has been handled,
    // which limits double taps on publish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.header_right(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_pic, "field 'btn_add_pic' and method 'btn_add_pic'");
    target.btn_add_pic = Utils.castView(view, R.id.btn_add_pic, "field 'btn_add_pic'", TextView.class);
    view2131624152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_add_pic(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_collect, "field 'btn_collect' and method 'btn_collect'");
    target.btn_collect = Utils.castView(view, R.id.btn_collect, "field 'btn_collect'", TextView.class);
    view2131624139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_collect(p0);
      }
    });
    target.tv_cur_num = Utils.findRequiredViewAsType(source, R.id.tv_cur_num, "field 'tv_cur_num'", TextView.class);
    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.bigToolBar = Utils.findRequiredView(source, R.id.toolBar, "field 'bigToolBar'");
    target.smallToolBar = Utils.findRequiredView(source, R.id.toolBarSmall, "field 'smallToolBar'");
    view = Utils.findRequiredView(source, R.id.header_back, "field 'header_back' and method 'back'");
    target.header_back = Utils.castView(view, R.id.header_back, "field 'header_back'", ImageView.class);
    view2131624101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    // Only the click is bound; the activity keeps no field for this view.
    view = Utils.findRequiredView(source, R.id.btn_add_pic_small, "method 'btn_add_pic_small'");
    view2131624154 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_add_pic_small(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_collect_small, "method 'btn_collect_small'");
    view2131624155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_collect_small(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_click, "method 'layout_click'");
    view2131624159 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layout_click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublishPostActivity target = this.target;
    // A second call fails instead of clearing already cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so they are not used after unbinding.
    target.header_title = null;
    target.header_right = null;
    target.btn_add_pic = null;
    target.btn_collect = null;
    target.tv_cur_num = null;
    target.mRootView = null;
    target.bigToolBar = null;
    target.smallToolBar = null;
    target.header_back = null;
    target.recyclerview = null;
    target.editText = null;

    // Removes each click listener, since those listeners hold a reference to the activity.
    view2131624122.setOnClickListener(null);
    view2131624122 = null;
    view2131624152.setOnClickListener(null);
    view2131624152 = null;
    view2131624139.setOnClickListener(null);
    view2131624139 = null;
    view2131624101.setOnClickListener(null);
    view2131624101 = null;
    view2131624154.setOnClickListener(null);
    view2131624154 = null;
    view2131624155.setOnClickListener(null);
    view2131624155 = null;
    view2131624159.setOnClickListener(null);
    view2131624159 = null;
  }
}
