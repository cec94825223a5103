/*
 * Runs a third-party login for QQ or WeChat and reports how it ends. share stores two callbacks,
 * then starts either a QQ login with this object as the listener or a WeChat auth request. The QQ
 * result returns through onActivityResult into onComplete, onError or onCancel, and the WeChat
 * code returns through onWeChatCode. Each ending calls ShareCallback.onFinished once the login has
 * been started or has failed.
 */
package cn.galbelor.gifgif.share;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.gifgif.account.ThirdPartyLogin;
import cn.galbelor.gifgif.account.TokenFetcher;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 第三方登录: QQ through the Tencent SDK, WeChat through an auth request whose code comes back
 * in WXEntryActivity; the server's open_login then makes the account.
 */
public class SecondaryDataManager implements IUiListener {
    /**
     * Set by share and read by every result method, so share must run before any result arrives.
     */
    private ShareCallback shareCallback;
    private TokenFetcher.Callback callback;

    public interface ShareCallback {
        void onFinished();
    }

    public void share(Activity activity, ShareConfig.SharePlatform platform, ShareCallback shareCallback, TokenFetcher.Callback callback) {
        this.shareCallback = shareCallback;
        this.callback = callback;
        if (platform == ShareConfig.SharePlatform.kQQ) {
            Tencent.createInstance(ShareConfig.QQ_APP_ID, activity.getApplicationContext()).login(activity, "all", this);
        } else if (platform == ShareConfig.SharePlatform.kWeiXin) {
            WeChatShare.getInstance().sendAuthRequest();
        }
    }

    /* 微信授权回调的code, from WXEntryActivity */
    public void onWeChatCode(String code) {
        // A missing code is handled exactly like a cancelled login.
        if (code == null) {
            onCancel();
            return;
        }
        // onFinished follows the requestLogin call directly; callback is handed on to
        // ThirdPartyLogin along with the code.
        new ThirdPartyLogin(ThirdPartyLogin.LOGIN_TYPE_WECHAT, code, null, null, null, callback).requestLogin();
        shareCallback.onFinished();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object o) {
        JSONObject json = (JSONObject) o;
        // openid and access_token are read from the SDK's reply, and the whole reply is also
        // passed along as text.
        new ThirdPartyLogin(ThirdPartyLogin.LOGIN_TYPE_QQ, null, json.optString("openid"),
                json.optString("access_token"), json.toString(), callback).requestLogin();
        shareCallback.onFinished();
    }

    @Override
    public void onError(UiError uiError) {
        callback.onResult(false, uiError.errorCode, uiError.errorMessage);
        shareCallback.onFinished();
    }

    @Override
    public void onCancel() {
        // A cancellation is reported as a failure with code 0.
        callback.onResult(false, 0, "取消登录");
        shareCallback.onFinished();
    }
}
