package com.seldevan.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant JSON getters. A null object, a missing key or a JSON null gives the default
 * (null for the getters without one); callers test getString, getJSONObject and getJSONArray for
 * null.
 */
public final class BbgJSONUtil {

    private BbgJSONUtil() {
    }

    private static boolean absent(JSONObject jo, String key) {
        return jo == null || jo.isNull(key);
    }

    public static String getString(JSONObject jo, String key) {
        return absent(jo, key) ? null : jo.optString(key);
    }

    public static int getInt(JSONObject jo, String key, int def) {
        return absent(jo, key) ? def : jo.optInt(key, def);
    }

    /**
     * null when the key is missing or not a number.
     */
    public static Integer getInt(JSONObject jo, String key) {
        Long l = getLong(jo, key);
        return l == null ? null : l.intValue();
    }

    public static long getLong(JSONObject jo, String key, long def) {
        return absent(jo, key) ? def : jo.optLong(key, def);
    }

    /**
     * null when the key is missing or not a number.
     */
    public static Long getLong(JSONObject jo, String key) {
        if (absent(jo, key)) {
            return null;
        }
        Object o = jo.opt(key);
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static byte getByte(JSONObject jo, String key, byte def) {
        return (byte) getInt(jo, key, def);
    }

    /**
     * null when the key is missing or not a number.
     */
    public static Byte getByte(JSONObject jo, String key) {
        Long l = getLong(jo, key);
        return l == null ? null : l.byteValue();
    }

    public static short getShort(JSONObject jo, String key, short def) {
        return (short) getInt(jo, key, def);
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean def) {
        return absent(jo, key) ? def : jo.optBoolean(key, def);
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONArray(key);
    }

    public static JSONObject getJSONObjectAt(JSONArray ja, int index) {
        return ja == null ? null : ja.optJSONObject(index);
    }

    public static JSONArray getJSONArrayAt(JSONArray ja, int index) {
        return ja == null ? null : ja.optJSONArray(index);
    }
}
