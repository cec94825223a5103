/*
 * Pairs two FaceJson results, read from the JSON keys general and grey.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

public class FaceListJson {
    @JSONField(name = "general")
    public FaceJson generalFace;
    @JSONField(name = "grey")
    public FaceJson greyFace;
}
