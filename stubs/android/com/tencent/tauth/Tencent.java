// Stands in for the QQ Connect SDK's Tencent (com.tencent.tauth): sign-in and share. No QQ app is on
// this machine: sign-in completes with an identity made from the app id and the device, and a share
// ends in UiError -4 ("QQ not installed").
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Answers the listener (on the main thread) with the login response: ret, openid, access_token,
     * expires_in, plus the user's nickname as the small user info.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String openId = id(mAppId + "/" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0).put("openid", openId).put("access_token", id(openId + "/" + scope))
                    .put("expires_in", 7776000).put("nickname", "QQ用户" + openId.substring(0, 6));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
        return 0;
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }

    /** No QQ screen is ever started, so no result comes back for the SDK to handle. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-4, "QQ not installed", null));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }
}
