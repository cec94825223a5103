package cn.galbelor.gifgif.network.converter;

import c.ae;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.e;

public class JsonResponseBodyConverter<T> implements e<ae, T> {

    private Type type;
    private Charset charset;

    @Override
    public T convert(ae responseBody) throws IOException {
        return fromResponseBody(responseBody);
    }

    /**
     * Leaves type and charset null.
     */
    public JsonResponseBodyConverter() {
    }

    public JsonResponseBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    public T fromResponseBody(ae responseBody) throws IOException {
        try {
            return (T)JSON.parseObject(responseBody.g(), type);
        } finally {
            responseBody.close();
        }
    }
}
