package cn.galbelor.gifgif.ui.anim;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path of straight lines, used as the key frames of an ObjectAnimator with a PathEvaluator.
 */
public class AnimatorPath {

    private final ArrayList<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(new PathPoint(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(new PathPoint(x, y));
    }

    public Collection<PathPoint> getPoints() {
        return points;
    }
}
