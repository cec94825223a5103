/*
 * Serializable record of one detected face as fastjson reads it: a float bounding box (left, top,
 * width, height), pitch, roll and yaw angles, a ret code and a list of integer points under the
 * key marks.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class FaceJson implements Serializable {
    @JSONField(name = "marks")
    public List<Coordinate> mCoordinateList;
    @JSONField(name = "height")
    public float height;
    @JSONField(name = "left")
    public float left;
    @JSONField(name = "pitch_angle")
    public float pitch_angle;
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "roll_angle")
    public float roll_angle;
    @JSONField(name = "top")
    public float top;
    @JSONField(name = "width")
    public float width;
    @JSONField(name = "yaw_angle")
    public float yaw_angle;

    /**
     * One point in the marks list; it is Serializable so that a FaceJson can be serialized
     * together with its list.
     */
    public static class Coordinate implements Serializable {
        @JSONField(name = "x")
        public int x;
        @JSONField(name = "y")
        public int y;
    }

}
