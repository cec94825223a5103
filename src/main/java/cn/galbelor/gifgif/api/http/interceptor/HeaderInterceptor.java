/*
 * Forwards every request untouched: this interceptor adds no headers and returns the chain's
 * response as it was received.
 */
package cn.galbelor.gifgif.api.http.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
