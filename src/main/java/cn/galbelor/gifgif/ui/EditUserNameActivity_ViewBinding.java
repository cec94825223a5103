/*
 * Binds the nickname screen's header title, header save text and name input into an
 * EditUserNameActivity. Clicks on the save text go to header_right and clicks on the back button
 * go to back. Each lookup throws when the id is missing under source or the view has the wrong
 * type. unbind clears the three fields and both listeners, and throws if called twice.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

public class EditUserNameActivity_ViewBinding implements Unbinder {
    private EditUserNameActivity target;

    private View headerRightView;
    private View headerBackView;

    @UiThread
    public EditUserNameActivity_ViewBinding(EditUserNameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditUserNameActivity_ViewBinding(final EditUserNameActivity target, View source) {
        this.target = target;

        View view;
        target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
        // header_right is both a field and a click target. The raw view is kept in headerRightView
        // for unbind, while castView supplies the typed field.
        view = Utils.findRequiredView(source, R.id.header_right, "field 'header_right' and method 'header_right'");
        target.header_right = Utils.castView(view, R.id.header_right, "field 'header_right'", TextView.class);
        headerRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_right(v);
            }
        });
        // The input gets a field but no listener, so unbind only nulls it.
        target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", EditText.class);

        view = Utils.findRequiredView(source, R.id.header_back, "method 'back'");
        headerBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        EditUserNameActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first is what makes a second unbind throw.
        this.target = null;

        target.header_title = null;
        target.header_right = null;
        target.user_name = null;

        headerRightView.setOnClickListener(null);
        headerRightView = null;
        headerBackView.setOnClickListener(null);
        headerBackView = null;
    }
}
