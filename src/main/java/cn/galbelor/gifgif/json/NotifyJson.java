/*
 * Holds a count read from the key cnt, starting at 0.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NotifyJson implements Serializable {
    @JSONField(name = "cnt")
    public int message_num = 0;
}
