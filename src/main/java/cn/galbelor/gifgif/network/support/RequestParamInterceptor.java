/*
 * Rewrites each outgoing request before it is sent. The URL is switched to https on the host that
 * ApiConfig currently reports. For POST requests with a text/plain or application/json body,
 * ApiConfig's common fields are merged into the JSON content. The result is built from a copy of
 * the original request.
 */
package cn.galbelor.gifgif.network.support;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.MediaType;

import cn.galbelor.gifgif.network.RequestFilter;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把请求改成https 并指向当前host; 对文本或json 的POST 请求体加上公共参数
 */
public class RequestParamInterceptor implements RequestFilter {

    @Override
    public Request filter(Request request) {
        Request.Builder builder = request.newBuilder();

        URI uri = request.url().uri();


        String currentHost = ApiConfig.getCurrentHost();

        try {
            builder.url(new URI("https", uri.getUserInfo(), currentHost, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment()).toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if(request.method().equalsIgnoreCase("post")) {
            RequestBody body = request.body();
            MediaType type = body.contentType();

            okio.Buffer buffer = null;

            if(body == null) {
                buffer = new okio.Buffer();
            } else if(type != null && (type.toString().contains("text/plain") || type.toString().contains("application/json"))){
                buffer = new okio.Buffer();
                try {
                    request.body().writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(buffer != null) {
                String content = buffer.readUtf8();
                JSONObject obj = null;
                try {
                    // An empty body starts from an empty JSON object, so the common fields are
                    // still sent. Content that is not a JSON object throws, which keeps the
                    // original body and adds no Request-Type header.
                    if(TextUtils.isEmpty(content)) {
                        obj = new JSONObject();
                    } else {
                        obj = new JSONObject(content);
                    }
                    ApiConfig.addCommonHeaders(obj);

                    builder.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), obj.toString()));
                    builder.addHeader("Request-Type", "text/json");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.build();
    }
}
