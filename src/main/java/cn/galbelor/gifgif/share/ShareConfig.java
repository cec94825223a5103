/*
 * Central constants for WeChat, QQ and Weibo sharing, the share platform list, and a static
 * accessor that returns the application singleton as a Context.
 */
package cn.galbelor.gifgif.share;

import android.content.Context;

import cn.galbelor.gifgif.utils.AppController;

public class ShareConfig {
    // 微信
    public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    // QQ
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_SECOND_APP_ID = "YOUR_SECOND_APP_ID";

    //Weibo
    public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * Ordinals 0 to 4 serve as the int platform codes; kWeiXin is 1.
     */
    public enum SharePlatform {
        kWeiXinCircle,
        kWeiXin,
        kQzone,
        kQQ,
        kSina
    }

    public static Context getContext() {
        return AppController.getInstance();
    }
}
