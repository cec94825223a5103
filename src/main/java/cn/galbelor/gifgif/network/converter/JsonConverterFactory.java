package cn.galbelor.gifgif.network.converter;

import c.ac;
import c.ae;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import retrofit2.e;
import retrofit2.m;

public class JsonConverterFactory extends e.a_2 {
    /**
     * defaultInstance encodes and decodes with this charset.
     */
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

    /**
     * Never returns null, so this factory takes every request body type.
     */
    @Override
    public e<?, ac> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                     Annotation[] methodAnnotations, m retrofit) {

        return new JsonRequestBodyConverter(type, charset);
    }

    @Override
    public e<ae, ?> responseBodyConverter(Type type, Annotation[] annotations, m retrofit) {
        return new JsonResponseBodyConverter(type, charset);
    }
}
