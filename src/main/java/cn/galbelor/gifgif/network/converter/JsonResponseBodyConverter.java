/*
 * Decodes a Retrofit response body by reading it fully as a string and parsing it with fastjson
 * into the target type given at construction.
 */
package cn.galbelor.gifgif.network.converter;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type type;
    private Charset charset;

    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        return fromResponseBody(responseBody);
    }

    public JsonResponseBodyConverter() {
    }

    public JsonResponseBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    public T fromResponseBody(ResponseBody responseBody) throws IOException {
        try {
            return (T)JSON.parseObject(responseBody.string(), type);
        } finally {
            responseBody.close();
        }
    }
}
