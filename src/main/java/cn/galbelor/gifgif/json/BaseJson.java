/*
 * Fastjson maps the JSON keys errcode and errorMsg onto these fields.
 */
package cn.galbelor.gifgif.json;

import com.alibaba.fastjson.annotation.JSONField;

public class BaseJson {
    @JSONField(name = "errcode")
    public int retsult;
    @JSONField(name = "errorMsg")
    public String errorMsg;
}
