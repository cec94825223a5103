/*
 * Serialises an outgoing Retrofit body with fastjson into a JSON string, encodes it with the given
 * charset, and sends it labelled as UTF-8 plain text.
 */
package cn.galbelor.gifgif.network.converter;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;

public class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private Type type;
    private Charset charset;
    private static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    @Override
    public RequestBody convert(T value) throws IOException {
        return toRequestBody(value);
    }

    public JsonRequestBodyConverter(Type type, Charset charset) {
        this.type = type;
        this.charset = charset;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        // fastjson serialises from the runtime class of value; for example, a map becomes a JSON
        // object.
        return RequestBody.create(TEXT_TYPE, JSON.toJSONString(value).getBytes(charset));
    }
}
