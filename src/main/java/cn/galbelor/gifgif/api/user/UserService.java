/*
 * Retrofit declarations for login: open_login resolves against the client's base URL, while the
 * token call names an absolute URL that Retrofit requests as written.
 */
package cn.galbelor.gifgif.api.user;

import com.alibaba.fastjson.JSONObject;

import cn.galbelor.gifgif.account.Account;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 用户管理
 */
public interface UserService {

    /**
     * 开放平台登陆
     */
    @POST("ttgif/post/feed/v1/open_login")
    Observable<Account> openLogin(@Body JSONObject payload);

    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<org.json.JSONObject> weixinAccessToken(@Body JSONObject payload);

}
