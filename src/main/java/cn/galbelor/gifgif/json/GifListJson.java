/*
 * Serializable page of a GIF list response: a ret code, offset, more and cnt paging values, and a
 * second offset/more pair for the category entries under cates. When a key is absent, more
 * defaults to 1 and cnt to 15.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class GifListJson implements Serializable {
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "more")
    public int more = 1;
    @JSONField(name = "cnt")
    public int count = 15;
    @JSONField(name = "cate_offset")
    public int cate_offset;
    @JSONField(name = "cate_more")
    public int cate_more = 1;
    @JSONField(name = "list")
    public List<GifItem> gifItemList;
    @JSONField(name = "cates")
    public List<GifItem> gifItemHeaderList;
}
