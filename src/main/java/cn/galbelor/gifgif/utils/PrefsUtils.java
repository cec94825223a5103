/*
 * Reads and writes single typed values in one private SharedPreferences file named by PREF_NAME.
 * Each put method opens an editor, stores one key and commits synchronously, returning commit's
 * success flag. Each get method without a default delegates to its OrDefault form with a fixed
 * fallback. Every call looks the file up again through the given Context, so any Context of the
 * app sees the same values.
 */
package cn.galbelor.gifgif.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides methods for accessing sharePreferences
 */

public class PrefsUtils {

    /**
     * Throws even when reached through reflection, so the class can only be used through its
     * static methods.
     */
    private PrefsUtils() {
        throw new AssertionError();
    }

    /**
     * This field is public and not final, so reassigning it sends every later read and write to a
     * different preferences file.
     */
    public static String PREF_NAME = "cn_gifgif_pref";

    /**
     * commit writes on the calling thread and returns false if the write fails.
     */
    public static boolean putString(Context context, String key, String val) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        return editor.commit();
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(Context context, String key) {
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultVal);
    }

    public static boolean putInt(Context context, String key, int val) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, val);
        return editor.commit();
    }

    /**
     * A missing key gives -1, so a stored -1 cannot be told apart from an absent key. getLong and
     * getFloat behave the same way with -1 and -1f.
     */
    public static int getInt(Context context, String key) {
        return getIntOrDefault(context, key, -1);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences.
     */
    public static int getIntOrDefault(Context context, String key, int defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultVal);
    }

    public static boolean putLong(Context context, String key, long val) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, val);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLongOrDefault(context, key, -1);
    }

    public static long getLongOrDefault(Context context, String key, long defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultVal);
    }

    public static boolean putFloat(Context context, String key, float val) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, val);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        return getFloatOrDefault(context, key, -1f);
    }

    public static float getFloatOrDefault(Context context, String key, float defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultVal);
    }

    public static boolean putBoolean(Context context, String key, boolean val) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        return editor.commit();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultVal) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultVal);
    }

}
