/*
 * Holds one process-wide Retrofit setup that turns service interfaces into request objects. init
 * builds it from an endpoint, an OkHttpClient, an optional RequestFilter and a ResponseCallback.
 * init must run before getInstance, which otherwise yields null, and a later init replaces the
 * instance. Every call Retrofit makes passes through FilterInterceptor, which lets the filter
 * rewrite the request before the client sends it. Bodies go through the fastjson converter, and
 * results are adapted to RxJava on the IO scheduler, with unsuccessful responses and errors also
 * reported to the callback.
 */
package cn.galbelor.gifgif.network;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import cn.galbelor.gifgif.network.adapter.RxCallAdapterFactory;
import cn.galbelor.gifgif.network.converter.JsonConverterFactory;

import retrofit2.Retrofit;

/**
 * 负责发出网络请求，提供了简单的封装
 */
public class ApiClient {


    private final Retrofit retrofit;
    private final OkHttpClient client;
    private final RequestFilter requestFilter;
    /**
     * volatile so that a thread calling getInstance sees the instance that init published on
     * another thread.
     */
    private static volatile ApiClient instance = null;

    private ApiClient(String endPoint,
                      OkHttpClient client,
                      RequestFilter filter, ResponseCallback callback) {
        this.client = client;
        retrofit = new Retrofit.Builder()
            .baseUrl(endPoint)
            .addConverterFactory(
                JsonConverterFactory.defaultInstance())
            .addCallAdapterFactory(
                RxCallAdapterFactory.create(
                    rx.schedulers.Schedulers.io(),
                    callback
                )
            ).callFactory(new FilterInterceptor())
            .build();
        requestFilter = filter;
    }


    /**
     * 初始化ApiClient
     *
     * @param requestFilter 请求参数过滤器
     * @param callback      请求回调
     */
    public static void init(String endPoint,
                            OkHttpClient client,
                            RequestFilter requestFilter,
                            ResponseCallback callback) {
        instance = new ApiClient(endPoint, client, requestFilter, callback);
    }

    /**
     * 获取ApiClient 的实例, 如果未初始化, 则返回null
     */
    public static ApiClient getInstance() {
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }


    /**
     * 先用请求过滤器处理请求，再交给client 发出
     */
    private class FilterInterceptor implements Call.Factory {
        @Override
        public Call newCall(Request request) {
            if (requestFilter != null) {
                Request temp = requestFilter.filter(request);
                if (temp != null) {
                    request = temp;
                }
            }
            return client.newCall(request);
        }

    }


}
