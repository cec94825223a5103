/*
 * Wires a SettingActivity to its layout. Six views are stored in the activity's fields, and six
 * views get debounced click listeners that call the matching activity methods; the tv_logout view
 * gets both. The clickable views are also kept here, so unbind can detach their listeners and null
 * every reference. unbind may run only once.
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

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View logoutView;

  private View clearCacheView;

  private View headerBackView;

  private View shareAppView;

  private View feedbackView;

  private View qqView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
    target.header_right = Utils.findRequiredViewAsType(source, R.id.header_right, "field 'header_right'", TextView.class);
    target.tvCache = Utils.findRequiredViewAsType(source, R.id.tvCache, "field 'tvCache'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.bg_setting_version, "field 'tvVersion'", TextView.class);
    // One lookup serves both the logoutTV field and the tv_logout handler, which is how tv_logout
    // gets clicks without its own OnClick annotation.
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'logoutTV' and method 'tv_logout'");
    target.logoutTV = view;
    logoutView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not start two logout requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tv_logout(v);
      }
    });
    // Bound as a plain View because the activity only changes its background.
    target.header_layout = Utils.findRequiredView(source, R.id.header_layout, "field 'header_layout'");
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'clearCache'");
    clearCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.header_back, "method 'back'");
    headerBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_share_app, "method 'shareApp'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareApp(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq, "method 'tv_qq'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tv_qq(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header_title = null;
    target.header_right = null;
    target.tvCache = null;
    target.tvVersion = null;
    target.logoutTV = null;
    target.header_layout = null;

    // Removing the listeners drops the views' references to the anonymous classes that capture
    // target, so the finished activity is not kept reachable through its views.
    logoutView.setOnClickListener(null);
    logoutView = null;
    clearCacheView.setOnClickListener(null);
    clearCacheView = null;
    headerBackView.setOnClickListener(null);
    headerBackView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    qqView.setOnClickListener(null);
    qqView = null;
  }
}
