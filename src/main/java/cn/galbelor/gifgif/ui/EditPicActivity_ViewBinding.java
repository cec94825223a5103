/*
 * Connects the views of the picture-editing screen to fields and click handlers of an
 * EditPicActivity, and undoes that link on unbind. The constructor looks up each view by resource
 * id under a source view and stores it in the activity's field. For views that take clicks, it
 * wraps the activity's handler method in a DebouncingOnClickListener and keeps its own reference
 * to the view. unbind later nulls every activity field and removes every listener through those
 * references, so the constructor and unbind must be changed together whenever a binding is added
 * or removed. Binding happens on the UI thread, and a second unbind throws.
 */
package cn.galbelor.gifgif.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.galbelor.gifgif.R;
import cn.galbelor.gifgif.ui.widget.AutofitTextView;
import cn.galbelor.gifgif.ui.widget.SimpleGifView;

public class EditPicActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, which is how a repeated unbind
     * is detected.
     */
    private EditPicActivity target;

    /**
     * These hold each view that carries a click listener, so unbind can clear the listener. This
     * covers views the activity has no field for, such as the ones behind headerBackView or
     * btnOpenPictureView.
     */
    private View btnImageColorView;
    private View btnNoColorView;
    private View btnTextShakeView;
    private View btnTextOutlineView;
    private View editTextView;
    private View btnBrightnessView;
    private View btnTypefaceEditView;
    private View headerBackView;
    private View buttonDeleteView;
    private View btnFaceView;
    private View headerCollectView;
    private View headerDownloadView;
    private View headerShareQqView;
    private View headerShareWeixinView;
    private View layoutGifShowView;
    private View btnImageColorEnterView;
    private View btnOpenPictureView;

    @UiThread
    public EditPicActivity_ViewBinding(EditPicActivity target) {
        // Uses the window's decor view as the root, so every id below is searched across the whole
        // activity window. The window's content must already be set, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditPicActivity_ViewBinding(final EditPicActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, quoting the field or method text, when
        // the id is absent under source. A layout missing any of these ids therefore fails at bind
        // time instead of leaving a null field.
        view = Utils.findRequiredView(source, R.id.btn_image_color, "field 'btnImageColor' and method 'btn_image_color'");
        target.btnImageColor = view;
        btnImageColorView = view;
        // The debouncing listener ignores a click that arrives before it has re-enabled itself on
        // the main thread after a handled click. Rapid double taps therefore reach btn_image_color
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_image_color(v);
            }
        });
        // This is a field-only binding. The view gets no listener, so there is no matching
        // reference for unbind to clear.
        target.btnImageColorBg = Utils.findRequiredView(source, R.id.btn_image_color_bg, "field 'btnImageColorBg'");
        view = Utils.findRequiredView(source, R.id.btn_no_color, "field 'btnNoColor' and method 'btn_no_color'");
        target.btnNoColor = view;
        btnNoColorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_no_color(v);
            }
        });
        target.bottom_layout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottom_layout'");
        view = Utils.findRequiredView(source, R.id.btn_text_shake, "field 'btn_text_shake' and method 'btn_text_shake'");
        target.btn_text_shake = view;
        btnTextShakeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_text_shake(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_text_outline, "field 'btnTextOutline' and method 'btn_text_outline'");
        target.btnTextOutline = view;
        btnTextOutlineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_text_outline(v);
            }
        });
        // findRequiredViewAsType also checks the class and throws if the view is not a
        // RecyclerView. The id grid_recycler fills the field recyclerview, even though the names
        // differ.
        target.recyclerview = Utils.findRequiredViewAsType(source, R.id.grid_recycler, "field 'recyclerview'", RecyclerView.class);
        target.recycler_typeface = Utils.findRequiredViewAsType(source, R.id.grid_recycler_typeface, "field 'recycler_typeface'", RecyclerView.class);
        target.recycler_color = Utils.findRequiredViewAsType(source, R.id.grid_recycler_color, "field 'recycler_color'", RecyclerView.class);
        target.dialog_text_edit = Utils.findRequiredView(source, R.id.dialog_text_edit, "field 'dialog_text_edit'");
        target.autofitTextView = Utils.findRequiredViewAsType(source, R.id.stroketextview, "field 'autofitTextView'", AutofitTextView.class);
        target.iconStretch = Utils.findRequiredView(source, R.id.icon_stretch, "field 'iconStretch'");
        // The raw View is kept for the listener and for unbind, while castView checks it and
        // converts it to EditText for the field. Both refer to the same view object.
        view = Utils.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'edit_text'");
        target.editText = Utils.castView(view, R.id.edit_text, "field 'editText'", EditText.class);
        editTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.edit_text(v);
            }
        });
        target.mGifView = Utils.findRequiredViewAsType(source, R.id.gif_view, "field 'mGifView'", SimpleGifView.class);
        target.gif_view_layout = Utils.findRequiredViewAsType(source, R.id.gif_view_layout, "field 'gif_view_layout'", RelativeLayout.class);
        target.editPicLayout = Utils.findRequiredViewAsType(source, R.id.edit_pic_layout, "field 'editPicLayout'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_brightness, "field 'btn_brightness' and method 'btn_brightness'");
        target.btn_brightness = view;
        btnBrightnessView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_brightness(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_typeface_edit, "field 'btn_typeface_edit' and method 'btn_typeface_edit'");
        target.btn_typeface_edit = view;
        btnTypefaceEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_typeface_edit(v);
            }
        });

        // From here on the bindings are click-only. The activity has no field for these views, so
        // the matching ...View field is the binding's only handle on each one.
        view = Utils.findRequiredView(source, R.id.header_back, "method 'header_back'");
        headerBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_back(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.button_delete, "method 'button_delete'");
        buttonDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.button_delete(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_face, "method 'btn_face'");
        btnFaceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_face(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.header_collect, "method 'header_collect'");
        headerCollectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_collect(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.header_download, "method 'header_download'");
        headerDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_download(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.header_share_qq, "method 'header_share_qq'");
        headerShareQqView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_share_qq(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.header_share_weixin, "method 'header_share_weixin'");
        headerShareWeixinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.header_share_weixin(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.layout_gif_show, "method 'layout_gif_show'");
        layoutGifShowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.layout_gif_show(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_image_color_enter, "method 'btn_image_color_enter'");
        btnImageColorEnterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.btn_image_color_enter(v);
            }
        });

        // The id btn_open_picture is wired to the activity method open_picture, whose name does
        // not follow the id.
        view = Utils.findRequiredView(source, R.id.btn_open_picture, "method 'open_picture'");
        btnOpenPictureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.open_picture(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reads target into a local before clearing the field, so the rest of the method can still
        // reach the activity.
        EditPicActivity target = this.target;
        // After the first call target is null, so a second call throws here instead of failing on
        // the null fields below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each view field the constructor filled, so the activity no longer holds these
        // views after unbinding. This list must match the field assignments in the constructor.
        target.btnImageColor = null;
        target.btnImageColorBg = null;
        target.btnNoColor = null;
        target.bottom_layout = null;
        target.btn_text_shake = null;
        target.btnTextOutline = null;
        target.recyclerview = null;
        target.recycler_typeface = null;
        target.recycler_color = null;
        target.dialog_text_edit = null;
        target.autofitTextView = null;
        target.iconStretch = null;
        target.editText = null;
        target.mGifView = null;
        target.gif_view_layout = null;
        target.editPicLayout = null;
        target.btn_brightness = null;
        target.btn_typeface_edit = null;

        // Each anonymous listener captures target, so removing the listeners stops the views from
        // keeping the activity reachable. The binding's own view references are then dropped as
        // well.
        btnImageColorView.setOnClickListener(null);
        btnImageColorView = null;
        btnNoColorView.setOnClickListener(null);
        btnNoColorView = null;
        btnTextShakeView.setOnClickListener(null);
        btnTextShakeView = null;
        btnTextOutlineView.setOnClickListener(null);
        btnTextOutlineView = null;
        editTextView.setOnClickListener(null);
        editTextView = null;
        btnBrightnessView.setOnClickListener(null);
        btnBrightnessView = null;
        btnTypefaceEditView.setOnClickListener(null);
        btnTypefaceEditView = null;
        headerBackView.setOnClickListener(null);
        headerBackView = null;
        buttonDeleteView.setOnClickListener(null);
        buttonDeleteView = null;
        btnFaceView.setOnClickListener(null);
        btnFaceView = null;
        headerCollectView.setOnClickListener(null);
        headerCollectView = null;
        headerDownloadView.setOnClickListener(null);
        headerDownloadView = null;
        headerShareQqView.setOnClickListener(null);
        headerShareQqView = null;
        headerShareWeixinView.setOnClickListener(null);
        headerShareWeixinView = null;
        layoutGifShowView.setOnClickListener(null);
        layoutGifShowView = null;
        btnImageColorEnterView.setOnClickListener(null);
        btnImageColorEnterView = null;
        btnOpenPictureView.setOnClickListener(null);
        btnOpenPictureView = null;
    }
}
