package cn.galbelor.gifgif.ui.anim;

/**
 * A point of an AnimatorPath, and the value an ObjectAnimator hands to a PathPoint setter.
 */
public class PathPoint {

    public final float mX;
    public final float mY;

    public PathPoint(float x, float y) {
        mX = x;
        mY = y;
    }
}
