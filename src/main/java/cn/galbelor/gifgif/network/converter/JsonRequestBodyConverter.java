package cn.galbelor.gifgif.network.converter;

import c.ac;
import c.w;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.e;

public class JsonRequestBodyConverter<T> implements e<T, ac> {

    private Type type;
    private Charset charset;
    private static final w TEXT_TYPE = w.a("text/plain; charset=utf-8");

    @Override
    public ac convert(T value) throws IOException {
        return toRequestBody(value);
    }

    public JsonRequestBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    public ac toRequestBody(T value) throws IOException {
        // Serialized with fastjson, encoded with charset; the media type is always text/plain.
        return ac.a(TEXT_TYPE, JSON.toJSONString(value).getBytes(charset));
    }
}
