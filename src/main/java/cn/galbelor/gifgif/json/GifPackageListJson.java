/*
 * Serializable page of GifPackageJson entries under the key list, with ret and paging values; more
 * defaults to 1 and cnt to 15.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class GifPackageListJson implements Serializable {
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "more")
    public int more = 1;
    @JSONField(name = "cnt")
    public int count = 15;
    @JSONField(name = "list")
    public List<GifPackageJson> mPackages;
}
