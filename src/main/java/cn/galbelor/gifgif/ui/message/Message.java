/*
 * Holds one message as fastjson maps it from JSON: id, text, title, type, ct as the send time, and
 * a nested data object with image, avatar, name and reply fields. Every field starts with a
 * default value, such as -1 for ids and an empty string for text.
 */
package cn.galbelor.gifgif.ui.message;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

// 消息体
public class Message implements Serializable {
    
    @com.alibaba.fastjson.annotation.JSONField(name = "data")
    public Date data;//data里的消息
    /**
     * The only field here without a JSONField name.
     */
    public boolean ismore;
    @com.alibaba.fastjson.annotation.JSONField(name = "id")
    public int id = -1;
    @com.alibaba.fastjson.annotation.JSONField(name = "text")
    public String text = "";
    @com.alibaba.fastjson.annotation.JSONField(name = "title")
    public String title = "";
    @com.alibaba.fastjson.annotation.JSONField(name = "ct")
    public long time = 0;//消息发出的时间
    @com.alibaba.fastjson.annotation.JSONField(name = "type")
    public int type = 0;
    
    /**
     * Non-static inner class, so each instance belongs to an enclosing Message.
     */
    public class Date implements Serializable {
        
        @com.alibaba.fastjson.annotation.JSONField(name = "type")
        public int type = -1;
        @com.alibaba.fastjson.annotation.JSONField(name = "pid")
        public int pid = -1;
        @com.alibaba.fastjson.annotation.JSONField(name = "img_url")
        public String url = "";//图片地址
        @com.alibaba.fastjson.annotation.JSONField(name = "avatar")
        public String face = "";//头像地址
        @com.alibaba.fastjson.annotation.JSONField(name = "name")
        public String name = "";
        @com.alibaba.fastjson.annotation.JSONField(name = "is_reply")
        public int is_reply = 0;
        @com.alibaba.fastjson.annotation.JSONField(name = "source_pid")
        public int source_pid = 0;
    }
}
