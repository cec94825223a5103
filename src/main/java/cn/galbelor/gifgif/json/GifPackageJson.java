/*
 * Serializable package of GifItems with its id, text, paging values and pack_cnt. packages starts
 * out as an empty list rather than null.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class GifPackageJson implements Serializable {
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "id")
    public int id = -1;
    @JSONField(name = "text")
    public String text = "";
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "more")
    public int more = 1;
    @JSONField(name = "cnt")
    public int count = 15;
    @JSONField(name = "packs")
    public ArrayList<GifItem> packages = new ArrayList<>();
    @JSONField(name = "pack_cnt")
    public int pack_cnt;
}
