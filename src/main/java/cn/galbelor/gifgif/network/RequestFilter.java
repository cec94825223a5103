package cn.galbelor.gifgif.network;

import okhttp3.Request;

/**
 * 对发出去的请求做过滤
 */
public interface RequestFilter {

    /**
     * @return 如果返回非null 值,则返回的值会替换当前request
     */
    Request filter(Request request);
}
