package cn.galbelor.gifgif.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Umeng event with the given label under the key "tag".
 */
public class EventTracker {

    public static void track(String tag, String eventId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tag", tag);
        MobclickAgent.onEvent(AppController.getInstance(), eventId, map);
    }

    public static void trackEvent(String tag, String eventId) { track(tag, eventId); }
}
