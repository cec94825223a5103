/*
 * Binds the topic detail screen's views, found by resource id, onto the activity's fields and
 * routes clicks on the publish button to the activity's btn_publish_post method. unbind() reverses
 * this by clearing those fields and detaching the listener. The one-argument constructor looks the
 * views up under the activity window's decor view.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TopicDetailsActivity_ViewBinding implements Unbinder {
  private TopicDetailsActivity target;

  /**
   * Holds the publish button so that unbind can still detach its click listener after the
   * activity's own field has been set to null.
   */
  private View publishPostView;

  @UiThread
  public TopicDetailsActivity_ViewBinding(TopicDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopicDetailsActivity_ViewBinding(final TopicDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.grid_swipe_refresh, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.refresh_load = Utils.findRequiredView(source, R.id.refresh_load, "field 'refresh_load'");
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    target.comment_arrow = Utils.findRequiredView(source, R.id.comment_arrow, "field 'comment_arrow'");
    view = Utils.findRequiredView(source, R.id.btn_publish_post, "field 'btn_publish_post' and method 'btn_publish_post'");
    target.btn_publish_post = view;
    publishPostView = view;
    // The anonymous listener captures the final target and forwards every click, with the clicked
    // view, to btn_publish_post.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_publish_post(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopicDetailsActivity target = this.target;
    // A second unbind call throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerview = null;
    target.swipeRefreshLayout = null;
    target.refresh_load = null;
    target.header = null;
    target.comment_arrow = null;
    target.btn_publish_post = null;

    publishPostView.setOnClickListener(null);
    publishPostView = null;
  }
}
