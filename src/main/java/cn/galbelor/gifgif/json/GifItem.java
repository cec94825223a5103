/*
 * Serializable entry for one image. It mixes fields that fastjson fills from server keys (id, url,
 * share_url, first_url, swap, text, ident_info, hot, scale) with client-only fields for display
 * state, text styling and a generated face-swap file. Only page and url have accessors; every
 * other field is public.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class GifItem implements Serializable {
    @JSONField(name = "id")
    public int id = -1;
    @JSONField(name = "url")
    public String url = "";
    @JSONField(name = "share_url")
    public String share_url = "";
    @JSONField(name = "first_url")
    public String first_url = "";
    /**
     * page is the only private field, has no JSON key, and is reached through getPage and setPage.
     */
    private int page;
    @JSONField(name = "swap")
    public int isChangeFace = 0;
    /**
     * The JSON key text fills categoryName, not the field named text further down.
     */
    @JSONField(name = "text")
    public String categoryName = "";
    @JSONField(name = "ident_info")
    public ArrayList<FaceJson> faceJsonList;
    @JSONField(name = "hot")
    public int hot = 0;
    @JSONField(name = "scale")
    public float scale = 1.0f;
    public int collectType = 0;
    public int mGravity;
    public int relateId = -1;
    public String relateurl = "";
    public float textsize = 60.0f;
    public int typeFace = 1;
    public int shake = 0;
    public int isHaveSwap;
    public int color;
    public int bgColor;
    //换脸的时长
    public long faceTime;
    /**
     * faceGif and facePath hold the locally produced result and carry no JSON key.
     */
    public File  faceGif;
    public String facePath;
    public int border = 1;
    //用于判断是否已经加载到本地黑白处理后的图片
    public boolean isBlackWhite = false;
    public boolean isSelect;
    //标记是否是从本地查询到的图片
    public boolean isLocalFile = false;
    //标记在搜索内容页进入到详情页的数据
    public boolean isBigImage = false;
    public boolean isShowGif = false;
    public String pingBacktext;
    public String text;
    public String from;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
