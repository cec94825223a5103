package cn.galbelor.gifgif.json;

import java.io.Serializable;
import java.util.List;

/**
 * One page of GIF details. The keys are the field names.
 */
public class GifDetailListJson implements Serializable {
    public List<GifDetailJson> recGifDetailJson;
    public int offset;
    public int count;
    public int more;
}
