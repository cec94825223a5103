package cn.galbelor.gifgif.network;

import okhttp3.Response;

/**
 * ExecutorCall runs both methods on its executor, and only when non-null.
 */
public interface ResponseCallback {

    /**
     * call when server responds with an unsuccessful status
     * 服务器返回非成功响应时调用
     */
    void onResponse(Response response);

    /**
     * call when error with request
     * 请求出错时调用
     */
    void onError(Throwable throwable);
}
