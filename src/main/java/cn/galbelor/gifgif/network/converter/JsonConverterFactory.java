/*
 * Supplies fastjson-based converters for Retrofit request and response bodies, using UTF-8 unless
 * another charset is given.
 */
package cn.galbelor.gifgif.network.converter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class JsonConverterFactory extends Converter.Factory {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private Charset charset;

    public static JsonConverterFactory defaultInstance() {
        return create(UTF_8);
    }

    public static JsonConverterFactory create(Charset charset) {
        return new JsonConverterFactory(charset);
    }

    public JsonConverterFactory(Charset charset) {
        this.charset = charset;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                     Annotation[] methodAnnotations, Retrofit retrofit) {

        // A converter is returned for every type, so any converter factory registered after this
        // one is never asked about request bodies.
        return new JsonRequestBodyConverter(type, charset);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Likewise for responses: every return type is decoded as JSON, with no fallback.
        return new JsonResponseBodyConverter(type, charset);
    }
}
