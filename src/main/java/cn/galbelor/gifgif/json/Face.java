/*
 * Plain nested holder for face landmarks: a list of faces, each with one landmark set made of
 * named integer x/y points for contour, mouth and eyebrow positions. No class here carries
 * fastjson annotations, so any JSON mapping depends on the field names matching the keys exactly
 * as written.
 */
package cn.galbelor.gifgif.json;

import java.util.List;

public class Face {

    public List<FaceList> faces;

    public static class FaceList {
        public Landmark landmark;

        public static class Landmark {
            public Coordinate contour_left1;
            public Coordinate contour_right1;
            public Coordinate mouth_lower_lip_left_contour2;
            public Coordinate mouth_lower_lip_right_contour2;
            public Coordinate mouth_lower_lip_left_contour3;
            public Coordinate mouth_lower_lip_right_contour3;
            public Coordinate mouth_left_corner;
            public Coordinate mouth_right_corner;
            public Coordinate mouth_lower_lip_bottom;
            public Coordinate left_eyebrow_upper_middle;
            public Coordinate left_eyebrow_upper_left_quarter;
            public Coordinate left_eyebrow_left_corner;
            public Coordinate right_eyebrow_upper_middle;
            public Coordinate right_eyebrow_right_corner;
            public Coordinate right_eyebrow_upper_right_quarter;

            /**
             * One landmark point, stored as integer x and y.
             */
            public static class Coordinate {
                public int x;
                public int y;
            }
        }
    }
}
