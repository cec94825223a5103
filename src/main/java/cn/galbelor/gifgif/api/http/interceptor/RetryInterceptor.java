package cn.galbelor.gifgif.api.http.interceptor;

import cn.galbelor.gifgif.error.HttpException;
import cn.galbelor.gifgif.json.BaseJson;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * A reply that says the request failed (a non-zero errcode) is not retried: it reaches the
 * subscriber's onError as an HttpException with the server's code and message.
 */
public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            BaseJson json = JSON.parseObject(response.peekBody(Long.MAX_VALUE).string(), BaseJson.class);
            if (json != null && json.retsult != 0) {
                throw new HttpException(json.retsult, json.errorMsg);
            }
        }
        return response;
    }
}
