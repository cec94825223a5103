// Stand-in for the generated GlideRequests (PictureSelector's Glide module): a RequestManager whose load gives a GlideRequest.
package com.luck.picture.lib;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.RequestManager;

public class GlideRequests {
    private final RequestManager manager;

    GlideRequests(RequestManager manager) {
        this.manager = manager;
    }

    public GlideRequest<Drawable> load(Object model) {
        return new GlideRequest<>(Drawable.class, manager.load(model));
    }

    public void clear(View view) {
        manager.clear(view);
    }
}
