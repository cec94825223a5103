/*
 * Login calls built on a UserService obtained from the shared ApiClient when a UserApi is
 * constructed; each method returns the service's Observable unchanged.
 */
package cn.galbelor.gifgif.api.user;

import com.alibaba.fastjson.JSONObject;

import cn.galbelor.gifgif.account.Account;
import cn.galbelor.gifgif.network.ApiClient;

import rx.Observable;

/**
 * 用户相关操作接口
 */

public class UserApi {

    private UserService service = ApiClient.getInstance().create(UserService.class);

    /**
     * 根据手机号登陆
     */
    public Observable<Account> loginByPhone(String number, String password) {
        // Phone and password go to the same open_login endpoint that openLogin uses.
        JSONObject json = new JSONObject();
        json.put("phone", number);
        json.put("password", password);
        return service.openLogin(json);
    }

    /**
     * Passes the caller's payload straight through, so the caller chooses every key.
     */
    public Observable<Account> openLogin(JSONObject payload) {
        return service.openLogin(payload);
    }

    /**
     * 请求微信token
     */
    public Observable<org.json.JSONObject> fetchWeixinToken(String code) {
        // The code argument is stored under the "url" key.
        JSONObject json = new JSONObject();
        json.put("url", code);
        return service.weixinAccessToken(json);
    }

}
