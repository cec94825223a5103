package cn.galbelor.gifgif.network.support;

import android.text.TextUtils;

import c.ab;
import c.ac;
import c.w;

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
    public ab filter(ab request) {
        ab.a_2 builder = request.f();

        URI uri = request.a().b();


        String currentHost = ApiConfig.getCurrentHost();

        try {
            // Keeps user info, port, path, query and fragment; only scheme and host are replaced.
            builder.a(new URI("https", uri.getUserInfo(), currentHost, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment()).toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // The method is compared case-insensitively; other methods keep their body.
        if(request.b().equalsIgnoreCase("post")) {
            ac body = request.d();
            w type = body.b();

            d.c_2 buffer = null;

            if(body == null) {
                buffer = new d.c_2();
            } else if(type != null && (type.toString().contains("text/plain") || type.toString().contains("application/json"))){
                buffer = new d.c_2();
                try {
                    request.d().a(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if(buffer != null) {
                String content = buffer.t();
                JSONObject obj = null;
                try {
                    // An empty body becomes an empty JSON object before common fields are added.
                    if(TextUtils.isEmpty(content)) {
                        obj = new JSONObject();
                    } else {
                        obj = new JSONObject(content);
                    }
                    ApiConfig.addCommonHeaders(obj);

                    // Always resent as text/plain utf-8, even when the body was JSON.
                    builder.a(ac.a(w.a("text/plain; charset=utf-8"), obj.toString()));
                    builder.b("Request-Type", "text/json");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.d();
    }
}
