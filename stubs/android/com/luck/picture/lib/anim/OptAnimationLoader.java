// Stand-in for PictureSelector's OptAnimationLoader: AnimationUtils.loadAnimation, null instead of an exception.
package com.luck.picture.lib.anim;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {
    public static Animation loadAnimation(Context context, int id) {
        try {
            return AnimationUtils.loadAnimation(context, id);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
