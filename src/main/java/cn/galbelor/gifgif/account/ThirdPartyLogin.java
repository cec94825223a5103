package cn.galbelor.gifgif.account;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import cn.galbelor.gifgif.api.user.UserApi;
import cn.galbelor.gifgif.utils.SharedHolder;

import rx.Subscriber;

/**
 * Sends third-party login data to the server. On success it copies the returned account into the
 * shared account and persists it. Types 1 to 3 are defined here.
 */
public class ThirdPartyLogin {
    TokenFetcher.Callback callback;


    int type;
    String code;
    String openId;
    String accessToken;
    String userInfo;

    public static final int LOGIN_TYPE_WECHAT = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_3 = 3;

    public ThirdPartyLogin(int type, String code, String openId, String accessToken, String userInfo, TokenFetcher.Callback callback) {
        this.type = type;
        this.code = code;
        this.openId = openId;
        this.accessToken = accessToken;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    public void requestLogin() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("code", code);
            json.put("openid", openId);
            json.put("user_info", userInfo);
            json.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        new UserApi().openLogin(json)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onAccount((Account) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // Any request or mapping error is reported to the callback as a parse failure.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onResult(false, 0, "解析数据失败");
                    }

                    public void onAccount(Account account) {
                        handleAccount(account);
                    }
                });

    }

    /**
     * An empty or null token fails first, then the id must be positive. Only then is the shared
     * account overwritten and saved, so a rejected response never replaces the stored login.
     */
    public void handleAccount(Account account) {
        if (TextUtils.isEmpty(account.getToken())) {
            callback.onResult(false, 0, "没有获取token");
        } else {
            if (isValidId(account.getId())) {
                copyAccount(account);
                saveAccount();
                callback.onResult(true, 0, null);
            } else {
                callback.onResult(false, 0, "解析数据失败");
            }
        }
    }

    private boolean isValidId(long id) {
        return id > 0;
    }

    /**
     * Copies only token, url, id, name and isNew. The counts and badge are not copied, and
     * saveToPrefs does not persist isNew.
     */
    private void copyAccount(Account account) {
        Account sharedAccount = SharedHolder.getAccount();
        sharedAccount.token = account.token;
        sharedAccount.url = account.url;
        sharedAccount.id = account.id;
        sharedAccount.name = account.name;
        sharedAccount.isNew = account.isNew;
    }

    private void saveAccount() {
        SharedHolder.getAccount().saveToPrefs();
    }
}
