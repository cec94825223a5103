/*
 * Holds the server host, the request path constants and external URLs the app's networking uses,
 * and builds the common JSON header block sent with API requests. addCommonHeaders fills a
 * caller's JSONObject with the app version, OS level, device model and id, network class, account
 * id and token, channel and a timestamp. buildCommonHeaders does the same into a fresh object. The
 * network class comes from getNetworkType, which reads the active connection through
 * ConnectivityManager. The only mutable shared state is the lazily filled app version string,
 * which is kept for the life of the process.
 */
package cn.galbelor.gifgif.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.galbelor.gifgif.utils.AppController;
import cn.galbelor.gifgif.utils.AppInfoUtils;
import cn.galbelor.gifgif.utils.SharedHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiConfig {
    private final static int unknownNetworkType = 0;
    public final static String serverIp = "203.0.113.43";
    public final static String testHost = "staging.service.example";
    public final static String backupHostAddress = "203.0.113.15:8081";
    public final static String apiHost = "api.service.example";
    /**
     * The Java system property gifgif.api.host where it is set, else apiHost.
     */
    private static String currentHost = System.getProperty("gifgif.api.host", apiHost);


    /**
     * Null until the first addCommonHeaders call fills it from AppInfoUtils.getVersionName; later
     * calls reuse that string for the rest of the process.
     */
    private static String cachedAppVersion = null;
    public static final String createPostPath = "ttgif/post/feed/v1/create_post";
    public static final String editUserPath = "ttgif/post/feed/v1/edit_user";
    public static final String userExtraPath = "ttgif/post/feed/v1/user_extra";
    public static final String deletePostPath = "ttgif/post/feed/v1/del_post";
    public static final String deletePostAltPath = "ttgif/post/feed/v1/del_post";
    public static final String pushHistoryPath = "ttgif/push/hist";
    public static final String pushBindPath = "ttgif/push/bind";
    public static final String pushUnbindPath = "ttgif/push/unbind";
    public static final String getBadgePath = "ttgif/post/feed/v1/get_badge";
    public static final String hotWordsPath = "ttgif/search/hot_words";


    /**
     * This path and the upload, detail, font, pingback and batch pingback paths begin with a slash
     * while the others do not, so code that joins these to a host receives both forms.
     */
    public static final String listPath = "/ttgif/post/feed/v1/list";
    public static final String searchTagPath = "ttgif/search/tag";
    public static final String uploadPath = "/ttgif/post/feed/v1/upload";
    public static final String uploadFacePath = "ttgif/post/feed/v1/upload_face";
    public static final String detailPath = "/ttgif/post/feed/v1/detail";
    public static final String recListPath = "ttgif/post/feed/v1/rec_list";
    public static final String packagesPath = "ttgif/post/feed/v1/packages";
    public static final String packDetailPath = "ttgif/post/feed/v1/pack_detail";
    public static final String allPacksPath = "ttgif/post/feed/v1/all_packs";
    public static final String fontPath = "/ttgif/post/feed/v1/font";
    public static final String pingbackPath = "/ttgif/post/feed/v1/pingback";
    public static final String batchPingbackPath = "/ttgif/post/feed/v1/batch_pingback";
    public static final String likePostPath = "ttgif/post/feed/v1/like_post";
    public static final String favPackagePath = "ttgif/post/feed/v1/fav_package";

    public static final String openLoginPath = "ttgif/post/feed/v1/open_login";

    public static final String weixinAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public static final String appStoreUrl =
            "http://a.app.qq.com/o/simple.jsp?pkgname=cn.galbelor.gifgif";

    public static final String swapListPath = "ttgif/post/feed/v1/swap_list";


    public static final String postsPath = "ttgif/post/feed/v1/posts";
    public static final String myPostsPath = "ttgif/post/feed/v1/my_posts";
    public static final String postDetailPath = "ttgif/post/feed/v1/post_detail";
    public static final String uploadImgPath = "ttgif/post/feed/v1/upload_img";


    // 1: wifi, 2: 2G/3G, 4: LTE, 9: other or not connected
    public static int getNetworkType(Context context)
    {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null)
        {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only a CONNECTED network is classified; a network that is still connecting, or
            // having no active network at all, yields 9.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED)
            {
                int netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI)
                {
                    return 1;
                } else if (netType == ConnectivityManager.TYPE_MOBILE)
                {
                    // Mobile networks are graded by radio subtype, so HSPA returns 2 and LTE
                    // returns 4.
                    int subType = networkInfo.getSubtype();
                    // Any unlisted mobile subtype falls through to 9. Non-wifi, non-mobile types
                    // also end up as 9.
                    if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE
                            || subType == TelephonyManager.NETWORK_TYPE_1xRTT)
                    {
                        return 2;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                            || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPA
                            || subType == TelephonyManager.NETWORK_TYPE_HSPAP)
                    {
                        return 2;
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
                    {
                        return 4;
                    }
                }
            }
        }
        return 9;//未知
    }

    public static void addCommonHeaders(JSONObject headers) {
        //版本
        if (cachedAppVersion == null) {
            cachedAppVersion = AppInfoUtils.getVersionName(AppController.getInstance());
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        try {
            // Each key is written afresh, so existing values under these names in headers are
            // overwritten. h_dt is always 0 and h_os is the SDK level as a string, e.g. "28" on
            // API 28. If a put throws, the keys added before it stay and the rest are skipped
            // without any report.
            headers.put("h_av", cachedAppVersion)
                    .put("h_dt", 0)
                    .put("h_os", "" + sdkVersion)
                    .put("h_model", Build.MODEL)
                    .put("h_did", AppController.getInstance().getDeviceIdentifier())
                    .put("h_nt", getNetworkType(AppController.getInstance()))
                    .put("u", SharedHolder.getAccount().getId())
                    .put("h_ch", AppController.getInstance().getChannel())
                    .put("h_ts", System.currentTimeMillis())
                    .put("token", SharedHolder.getAccount().getToken());
        } catch (JSONException e) {
        }
    }

    /**
     * Returns a new object on each call, so h_ts and h_nt reflect the moment of the call and are
     * not shared between requests.
     */
    public static JSONObject buildCommonHeaders() {
        final JSONObject headers = new JSONObject();
        addCommonHeaders(headers);
        return headers;
    }

    /**
     * Nothing in this class reassigns currentHost, so the value is fixed once the class has
     * loaded.
     */
    public static String getCurrentHost()
    {
        return currentHost;
    }

    public static String getAppStoreUrl()
    {
        return appStoreUrl;
    }
}
