/*
 * Binds the profile screen's header title, header right text, name and avatar views into an
 * EditUserInfoActivity. It routes clicks on the name, the avatar and the back button to user_name,
 * user_face and back. The constructor finds each view by id under the source root and throws if
 * one is missing or of the wrong type. unbind nulls the four activity fields and removes the three
 * listeners, and may run only once.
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

public class EditUserInfoActivity_ViewBinding implements Unbinder {
    private EditUserInfoActivity target;

    private View userNameView;
    private View userFaceView;
    private View headerBackView;

    @UiThread
    public EditUserInfoActivity_ViewBinding(EditUserInfoActivity target) {
        // Searches the whole window through its decor view, so the activity's content view must be
        // set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditUserInfoActivity_ViewBinding(final EditUserInfoActivity target, View source) {
        this.target = target;

        View view;
        target.header_title = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'header_title'", TextView.class);
        target.header_right = Utils.findRequiredViewAsType(source, R.id.header_right, "field 'header_right'", TextView.class);
        // The name view is both a field and a click target. castView checks it is a TextView for
        // the field, while the raw reference is kept in userNameView for unbind.
        view = Utils.findRequiredView(source, R.id.user_name, "field 'user_name' and method 'user_name'");
        target.user_name = Utils.castView(view, R.id.user_name, "field 'user_name'", TextView.class);
        userNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_name(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_face, "field 'user_face' and method 'user_face'");
        target.user_face = Utils.castView(view, R.id.user_face, "field 'user_face'", SimpleGifView.class);
        userFaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.user_face(v);
            }
        });

        // Back has no field in the activity, so headerBackView is the only handle unbind can use
        // to remove its listener.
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
        EditUserInfoActivity target = this.target;
        // A second unbind throws because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.header_title = null;
        target.header_right = null;
        target.user_name = null;
        target.user_face = null;

        userNameView.setOnClickListener(null);
        userNameView = null;
        userFaceView.setOnClickListener(null);
        userFaceView = null;
        headerBackView.setOnClickListener(null);
        headerBackView = null;
    }
}
