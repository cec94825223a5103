/*
 * Static helpers for the app version, private media folders, sharing the app, and ping backs to
 * the server. Each ping-back entry point ends in sendPingBack. It sends one record through FeedApi
 * and, when that succeeds, flushes the failures queued in CollectionStore. Likes go through
 * FeedApi separately and are never queued.
 */
package cn.galbelor.gifgif.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.galbelor.gifgif.api.FeedApi;
import cn.galbelor.gifgif.ui.collection.CollectionStore;
import cn.galbelor.gifgif.ui.collection.PingBack;
import cn.galbelor.gifgif.utils.net.ApiConfig;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;

public class AppInfoUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, such as a missing package entry, returns null instead of throwing.
            return null;
        }
    }

    /**
     * Makes the folder and keeps the gallery out of it.
     */
    public static void prepareDirectory(String path) {
        try {
            // Neither step fails when the folder or the marker file already exists; each simply
            // returns false.
            new File(path).mkdirs();
            new File(path, ".nomedia").createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A ping back that fails is queued; the next one that gets through sends the queue as a batch.
     */
    public static void sendPingBack(int id, int type, String text, String from, int grey, int swap) {
        // Both callbacks run on the main thread because of observeOn.
        new FeedApi().sendPingback(id, type, text, from, grey, swap).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            if (!CollectionStore.getInstance().getPingBacks().isEmpty()) {
                // A failed batch is ignored, so the queue stays in place until the next successful
                // ping back.
                new FeedApi().batchPingback(CollectionStore.getInstance().getPingBacks()).observeOn(AndroidSchedulers.mainThread()).subscribe(done -> CollectionStore.getInstance().clearPingBacks(), Actions.empty());
            }
        }, e -> {
            // Stored under the fields batchPingback reads for these keys.
            PingBack pingBack = new PingBack();
            pingBack.type = id;
            pingBack.state = type;
            pingBack.detail = text;
            pingBack.message = from;
            pingBack.retries = grey;
            pingBack.errorCode = swap;
            // The stored time is the moment the send failed.
            pingBack.time = System.currentTimeMillis();
            CollectionStore.getInstance().addPingBack(pingBack);
        });
    }

    public static void reportPingBack(int id, int type, String text, String from, int grey, int swap) { sendPingBack(id, type, text, from, grey, swap); }

    /**
     * This form and the other four-argument forms send grey and swap as 0.
     */
    public static void reportPingBack(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    public static void pingBack(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    public static void reportCollect(int id, int type, String text, String from) { sendPingBack(id, type, text, from, 0, 0); }

    /**
     * Arguments arrive in a different order and are reordered: reportShareWithPlatform("home", 2,
     * 7, "t", 1, 0) calls sendPingBack(7, 2, "t", "home", 0, 1), which gives grey 0 and swap 1.
     */
    public static void reportShareWithPlatform(String from, int type, int id, String text, int swap, int grey) { sendPingBack(id, type, text, from, grey, swap); }

    public static void reportShare(String from, int type, int id, String text) { sendPingBack(id, type, text, from, 0, 0); }

    public static void reportLike(int postId, int like) {
        // Both success and failure are dropped; a failed like is neither queued nor retried.
        new FeedApi().likePost(postId, like).subscribe(Actions.empty(), Actions.empty());
    }

    public static void shareApp(Activity activity) {
        // Shares the store address as plain text through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, ApiConfig.getAppStoreUrl());
        activity.startActivity(Intent.createChooser(intent, "推荐好友"));
    }
}
