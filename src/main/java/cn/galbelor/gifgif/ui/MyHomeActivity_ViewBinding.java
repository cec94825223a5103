/*
 * Connects MyHomeActivity's six annotated view fields and its three @OnClick methods to views in
 * the layout. The one-argument constructor searches from the window's decor view. The two-argument
 * constructor assigns each field by id with findRequiredViewAsType, which throws when an id is
 * missing or the view has the wrong type. For each clickable id it installs a
 * DebouncingOnClickListener that forwards the click to the matching activity method, and keeps the
 * view so unbind can later remove that listener. These bindings are separate from the listeners
 * onCreate sets on the header settings button, the header right button and the tabs, which all
 * route to onClick. unbind nulls every field, detaches the three listeners and throws
 * IllegalStateException if called a second time.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;

public class MyHomeActivity_ViewBinding implements Unbinder {
  private MyHomeActivity target;

  /**
   * The views behind the three click bindings, kept so unbind can detach their listeners.
   */
  private View headerMessageView;
  private View userinfoPostsView;
  private View userInfoLayoutView;

  @UiThread
  public MyHomeActivity_ViewBinding(MyHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyHomeActivity_ViewBinding(final MyHomeActivity target, View source) {
    this.target = target;

    View view;
    target.user_no_login = Utils.findRequiredViewAsType(source, R.id.user_no_login, "field 'user_no_login'", TextView.class);
    target.user_liked_num = Utils.findRequiredViewAsType(source, R.id.user_liked_num, "field 'user_liked_num'", TextView.class);
    target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
    target.user_face = Utils.findRequiredViewAsType(source, R.id.user_face, "field 'user_face'", SimpleGifView.class);
    target.userinfo_posts_num = Utils.findRequiredViewAsType(source, R.id.userinfo_posts_num, "field 'userinfo_posts_num'", TextView.class);
    target.message_tip = Utils.findRequiredViewAsType(source, R.id.message_tip, "field 'message_tip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.header_message, "method 'header_message'");
    headerMessageView = view;
    // ButterKnife's debouncing listener ignores a repeat click that comes straight after one it
    // has just passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.header_message(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userinfo_posts, "method 'userinfo_posts'");
    userinfoPostsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userinfo_posts(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_info_layout, "method 'user_info_layout'");
    userInfoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.user_info_layout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHomeActivity target = this.target;
    // target is nulled after the first unbind, so a second call throws here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user_no_login = null;
    target.user_liked_num = null;
    target.user_name = null;
    target.user_face = null;
    target.userinfo_posts_num = null;
    target.message_tip = null;

    headerMessageView.setOnClickListener(null);
    headerMessageView = null;
    userinfoPostsView.setOnClickListener(null);
    userinfoPostsView = null;
    userInfoLayoutView.setOnClickListener(null);
    userInfoLayoutView = null;
  }
}
