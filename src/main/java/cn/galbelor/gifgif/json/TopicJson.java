/*
 * Serializable topic record: author id, name and avatar, a description, GifItems under imgs,
 * paging values, favourite, like and reply counts, and the int flags has_like and is_reply. name
 * and faceurl start with fixed defaults that remain when the JSON omits uname or uavatar, and
 * gifItemList starts as an empty list.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主题详情
 */
public class TopicJson implements Serializable {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "uid")
    public int uid;
    @JSONField(name = "me")
    public int me;
    @JSONField(name = "uname")
    public String name = "生命时报" ;
    @JSONField(name = "uavatar")
    public String faceurl = "http://tva1.sinaimg.cn/crop.37.40.952.952.180/69bdf737gw1f31srbdbqnj20sg0sg42l.jpg" ;
    @JSONField(name = "desc")
    public String text;
    @JSONField(name = "imgs")
    public ArrayList<GifItem> gifItemList = new ArrayList<>();
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "more")
    public int more = 1;
    @JSONField(name = "cnt")
    public int count = 15;
    @JSONField(name = "fav_cnt")
    public int collectedCnt = 0;
    @JSONField(name = "like_cnt")
    public int likeCnt = 0;
    @JSONField(name = "reply_cnt")
    public int replyCnt = 0;
    @JSONField(name = "source_pid")
    public int source_pid = 0;

    @JSONField(name = "has_like")
    public int hasLike = 0;
    @JSONField(name = "is_reply")
    public int isReply = 0;

    public int emptyNum;
}
