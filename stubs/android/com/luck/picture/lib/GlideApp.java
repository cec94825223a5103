// Stand-in for the GlideApp that PictureSelector's Glide module generates: hands on to Glide.
package com.luck.picture.lib;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideApp {
    public static GlideRequests with(Context context) {
        return new GlideRequests(Glide.with(context));
    }
}
