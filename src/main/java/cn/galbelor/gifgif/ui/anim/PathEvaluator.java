package cn.galbelor.gifgif.ui.anim;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Moves along the straight line between two points of an AnimatorPath.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    @Override
    public PathPoint evaluate(float fraction, PathPoint start, PathPoint end) {
        return new PathPoint(start.mX + fraction * (end.mX - start.mX),
                start.mY + fraction * (end.mY - start.mY));
    }
}
