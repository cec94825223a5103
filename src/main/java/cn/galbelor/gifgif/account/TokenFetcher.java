package cn.galbelor.gifgif.account;

import android.text.TextUtils;

import cn.galbelor.gifgif.api.user.UserApi;
import cn.galbelor.gifgif.utils.SharedHolder;
import cn.galbelor.gifgif.utils.StringUtils;

import rx.Subscriber;

/**
 * 获取token并保存
 */
public class TokenFetcher {
    UserApi api;
    String phone;
    String password;
    Callback callback;

    public TokenFetcher(String phone, String password, Callback callback) {
        this.phone = phone;
        this.password = password;
        this.callback = callback;

        this.api = new UserApi();
    }

    public void fetchToken() {
        api.loginByPhone(phone, StringUtils.md5Short(password))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onNext(Object o) {
                        onAccount((Account) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callback.onResult(false, 0, "解析数据失败");
                    }

                    public void onAccount(Account account) {
                        handleToken(account);
                    }
                });

    }

    /**
     * Same checks as ThirdPartyLogin.handleAccount: the token must be non-empty and the id above
     * 0, so both -1 and 0 are rejected before the shared account is touched.
     */
    public void handleToken(Account account) {

        if (TextUtils.isEmpty(account.getToken())) {
            callback.onResult(false, 0, "获取token失败");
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

    /**
     * The shown callers always pass 0 as type, and null as reason on success.
     */
    public interface Callback {
        void onResult(boolean success, int type, String reason);

        void onFinished();
    }
}
