/*
 * Builds six pixel offsets sized from 1.5 dp: two at the origin and two pairs mirrored through it.
 */
package cn.galbelor.gifgif.utils;

import android.graphics.Point;

public class ShapePoints {

    public static Point [] getShapePoints() {
        // With dpToPx(1) = 3, len is 4 and len/2 is 2, giving (-2,-4), (2,4), (2,-4) and (-2,4).
        int len = (int)(DisplayUtils.dpToPx(1) * 1.5);
        return new Point [] {
                new Point(0, 0),
                new Point(0, 0),
                new Point(-len/2, -len),
                new Point(len/2, len),
                new Point(len/2, -len),
                new Point(-len/2, len)
        };
    }

}
