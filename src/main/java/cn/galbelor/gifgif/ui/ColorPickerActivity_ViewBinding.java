/*
 * Binds ColorPickerActivity's image, text, drag and marker views by id and wires the complete and
 * close buttons to their methods. unbind() clears the fields and click listeners, and a second
 * call throws.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.widget.AutofitTextView;
import cn.galbelor.gifgif.ui.widget.MyViewDragHelper;

public class ColorPickerActivity_ViewBinding implements Unbinder {
  private ColorPickerActivity target;

  /**
   * The button views are kept only so that unbind() can remove their listeners.
   */
  private View completeButton;

  private View closeButton;

  @UiThread
  public ColorPickerActivity_ViewBinding(ColorPickerActivity target) {
    // With only an activity given, views are looked up from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ColorPickerActivity_ViewBinding(final ColorPickerActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.gif_view, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.stroketextview, "field 'textView'", AutofitTextView.class);
    target.dragView = Utils.findRequiredViewAsType(source, R.id.drag_view, "field 'dragView'", MyViewDragHelper.class);
    // Plain View fields use findRequiredView, while typed fields go through Utils.findRequiredViewAsType with their
    // expected class.
    target.button_color = Utils.findRequiredView(source, R.id.button_color, "field 'button_color'");
    target.gif_view_bg = Utils.findRequiredView(source, R.id.gif_view_bg, "field 'gif_view_bg'");
    view = Utils.findRequiredView(source, R.id.btn_complete, "method 'btn_complete'");
    completeButton = view;
    // ButterKnife's DebouncingOnClickListener ignores a second click that arrives before the first
    // one has been handled, so a double tap does not finish or return twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_complete(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'btn_close'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btn_close(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ColorPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    target.dragView = null;
    target.button_color = null;
    target.gif_view_bg = null;

    // Listeners are removed before the references are dropped, so the buttons no longer keep the
    // activity reachable.
    completeButton.setOnClickListener(null);
    completeButton = null;
    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
