package cn.galbelor.gifgif.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import java.io.File;

import rx.functions.Actions;

public class AppInfoUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Makes the folder and keeps the gallery out of it.
     */
    public static void prepareDirectory(String path) {
        try {
            new File(path).mkdirs();
            new File(path, ".nomedia").createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire and forget: the reply and any error are ignored.
     */
    public static void sendPingBack(int id, int type, String text, String from, int grey, int swap) {
        new FeedApi().sendPingback(id, type, text, from, grey, swap).subscribe(Actions.empty(), Actions.empty());
    }

    public static void reportPingBack(int id, int type, String text, String from, int grey, int swap) { sendPingBack(id, type, text, from, grey, swap); }

    public static void reportPingBack(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    public static void pingBack(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    public static void reportCollect(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    /**
     * platform and extra are the swap and grey flags of the PingBackRecord.
     */
    public static void reportShareWithPlatform(String from, int type, int id, String text, int swap, int grey) { sendPingBack(id, type, text, from, grey, swap); }

    public static void reportShare(String from, int type, int id, String text) { sendPingBack(id, type, text, from, 0, 0); }

    public static void reportLike(int postId, int like) {
        new FeedApi().likePost(postId, like).subscribe(Actions.empty(), Actions.empty());
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ApiConfig.getAppStoreUrl());
        activity.startActivity(Intent.createChooser(intent, "推荐好友"));
    }
}
