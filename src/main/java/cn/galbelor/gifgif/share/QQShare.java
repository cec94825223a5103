/*
 * Singleton wrapper around one Tencent SDK instance for QQ and Qzone shares. shareImage and
 * shareWebpage each fill a Bundle of share keys and hand it to share, which picks the QQ or the
 * Qzone call by the qzone flag. onActivityResult passes an activity result back to the SDK
 * together with a listener.
 */
package cn.galbelor.gifgif.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ分享: image and web page shares through the Tencent SDK.
 */
public class QQShare {
    private static QQShare instance;
    /**
     * Built with ShareConfig's context the first time getInstance creates the singleton, then
     * reused for every later share.
     */
    private final Tencent tencent = Tencent.createInstance(ShareConfig.QQ_APP_ID, ShareConfig.getContext());

    public static QQShare getInstance() {
        if (instance == null) {
            instance = new QQShare();
        }
        return instance;
    }

    public void shareImage(Activity activity, boolean qzone, String localImagePath, IUiListener listener) {
        Bundle params = new Bundle();
        // An image share sends req_type 5 with only the local file path.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", localImagePath);
        share(activity, qzone, params, listener);
    }

    public void shareWebpage(Activity activity, boolean qzone, String title, String desc, String url, String image, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        // Images starting with http go under imageUrl; anything else, including null, goes under
        // imageLocalUrl, so "/sdcard/a.png" is sent as a local path.
        params.putString(image != null && image.startsWith("http") ? "imageUrl" : "imageLocalUrl", image);
        share(activity, qzone, params, listener);
    }

    private void share(Activity activity, boolean qzone, Bundle params, IUiListener listener) {
        if (qzone) {
            tencent.shareToQzone(activity, params, listener);
        } else {
            tencent.shareToQQ(activity, params, listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
