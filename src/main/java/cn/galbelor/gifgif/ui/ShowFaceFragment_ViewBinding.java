/*
 * Connects ShowFaceFragment to its layout: the constructor finds each required view by id, stores
 * it in the fragment's fields, and gives three of them debounced click listeners that call
 * btn_open_picture, btn_black_white and btn_brightness. The clicked views are also kept here so
 * unbind can remove their listeners after the fragment's fields are cleared.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class ShowFaceFragment_ViewBinding implements Unbinder {
    private ShowFaceFragment target;
    @UiThread
    public ShowFaceFragment_ViewBinding(final ShowFaceFragment target, View source) {
        this.target = target;
        View view;
        // findRequiredView fails if the id is absent, and the message names the field and method
        // that needed it.
        view = Utils.findRequiredView(source,R.id.image_face,"field 'image_face' and method 'btn_open_picture'");

        target.image_face = Utils.castView(view,R.id.image_face,"field 'image_face'",ImageView.class);
        imageFaceView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the
        // gallery or toggle the mode twice.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View view) {
                target.btn_open_picture(view);
            }
        });
        view = Utils.findRequiredView(source,R.id.face_white_or_true,"field 'face_white_or_true' and method 'btn_black_white'");

        target.face_white_or_true = view;
        face_white_or_trueView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View view) {
                target.btn_black_white(view);
            }
        });
        target.recyclerview = Utils.findRequiredViewAsType(source,R.id.grid_recycler,"field 'recyclerview'",RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source,R.id.grid_swipe_refresh,"field 'swipeRefreshLayout'",SmartRefreshLayout.class);
        target.header_layout = Utils.findRequiredView(source,R.id.header_layout,"field 'header_layout'");
        view = Utils.findRequiredView(source,R.id.btn_brightness,"field 'btn_brightness' and method 'btn_brightness'");

        target.btn_brightness = view;
        btn_brightnessView = view;
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View view) {
                target.btn_brightness(view);
            }
        });
    }
    @Override
    @CallSuper
    public void unbind() {
        ShowFaceFragment target = this.target;
        if (target == null) {
            // A second call finds target already null and throws, so unbind works only once per
            // binding.
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.image_face = null;
        target.face_white_or_true = null;
        target.recyclerview = null;
        target.swipeRefreshLayout = null;
        target.header_layout = null;
        target.btn_brightness = null;
        // Listeners are removed through the kept views because the fragment's fields were nulled
        // just above.
        imageFaceView.setOnClickListener(null);
        imageFaceView = null;
        face_white_or_trueView.setOnClickListener(null);
        face_white_or_trueView = null;
        btn_brightnessView.setOnClickListener(null);
        btn_brightnessView = null;
    }
    private View btn_brightnessView;
    private View imageFaceView;
    private View face_white_or_trueView;
}
