/*
 * Serializable record of one image, filled either by fastjson from server keys or directly in
 * code, as LocalGifLoadTask does when it sets id, url, pictureType and dateAdded from the media
 * store.
 */
package cn.galbelor.gifgif.json;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class GifDetailJson implements Serializable {
    @JSONField(name = "status")
    public int status;
    /**
     * id stays at -1 until a value is read or set.
     */
    @JSONField(name = "id")
    public int id = -1;
    @JSONField(name = "url")
    public String url;
    public String pictureType;
    public long dateAdded;
    @JSONField(name = "ct")
    public String count;
    @JSONField(name = "model_id")
    public int model_id;
    @JSONField(name = "swap")
    public int swap;
    @JSONField(name = "ident_info")
    public List<FaceJson> faceJsonList;
    @JSONField(name = "text")
    public String text = "";
    @JSONField(name = "md5")
    public String md5;
    @JSONField(name = "pos")
    public int mGravity;
    @JSONField(name = "size")
    public float textsize = 60.0f;
    @JSONField(name = "font")
    public int typeFace = 1;
    @JSONField(name = "vib")
    public int shake = 0;
    @JSONField(name = "color")
    public int color;
    @JSONField(name = "border")
    public int border=1;
    @JSONField(name = "scale")
    public float  scale=1.0f;

    /**
     * Falls back to image/jpeg when the MIME type is null or empty, and writes that fallback into
     * the field, so later reads return it as well.
     */
    public String getPictureType() {
        if(TextUtils.isEmpty(pictureType)){
            pictureType = "image/jpeg";
        }
        return pictureType;
    }
}
