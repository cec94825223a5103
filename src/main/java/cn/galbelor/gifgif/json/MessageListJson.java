/*
 * Serializable page of Message entries with ret, paging values, a type and a sys_badge count.
 * Unlike the other list holders in this package, more defaults to 0 here, while cnt still defaults
 * to 15.
 */
package cn.galbelor.gifgif.json;

import cn.galbelor.gifgif.ui.message.Message;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class MessageListJson implements Serializable {
    @JSONField(name = "list")
    public List<Message> messages;
    @JSONField(name = "ret")
    public int ret;
    @JSONField(name = "offset")
    public int offset;
    @JSONField(name = "more")
    public int more = 0;
    /*分页加载的每页数量*/
    @JSONField(name = "cnt")
    public int count = 15;
    @JSONField(name = "type")
    public int type = 0;

    @JSONField(name = "sys_badge")
    public int sys_badge = 0;
}
