/*
 * Serializable list of strings read from the key list, starting out empty rather than null.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

public class HotWordsJson implements Serializable {
    @JSONField(name = "list")
    public ArrayList<String> hotWords = new ArrayList<>();
}
