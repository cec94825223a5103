/*
 * Binds MessageActivity's views for ButterKnife. The constructor looks up each required view by
 * id, stores it in the activity's fields and attaches click listeners that call the activity's
 * handler methods; unbind reverses this once. The listener views are also kept in this object's
 * own fields, so their listeners can still be removed after the activity's fields are cleared.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  private View messageButtonView;
  private View noticeButtonView;
  private View backButtonView;

  @UiThread
  public MessageActivity_ViewBinding(MessageActivity target) {
    // The one-argument form searches the whole window from its decor view, so it works only after
    // the activity's content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageActivity_ViewBinding(final MessageActivity target, View source) {
    this.target = target;

    View view;
    target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.btn_message, "field 'btn_message' and method 'btn_message'");
    target.btn_message = view;
    messageButtonView = view;
    // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_message(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_notice, "field 'btn_notice' and method 'btn_notice'");
    target.btn_notice = view;
    noticeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btn_notice(p0);
      }
    });
    // The back button is wired only to header_back and is not stored in an activity field.
    view = Utils.findRequiredView(source, R.id.header_back, "method 'header_back'");
    backButtonView = view;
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
    MessageActivity target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header_title = null;
    target.mPager = null;
    target.btn_message = null;
    target.btn_notice = null;

    messageButtonView.setOnClickListener(null);
    messageButtonView = null;
    noticeButtonView.setOnClickListener(null);
    noticeButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
