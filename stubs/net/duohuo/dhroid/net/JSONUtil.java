// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-tolerant JSON getters. A missing key or a null object gives null, except getJSONArray,
 * which gives an empty array (OrderGoodsBean reads its length without a check).
 */
public final class JSONUtil {

    private JSONUtil() {
    }

    public static String getString(JSONObject jo, String key) {
        return jo == null || jo.isNull(key) ? null : jo.optString(key);
    }

    public static Integer getInt(JSONObject jo, String key) {
        if (jo == null || jo.isNull(key)) {
            return null;
        }
        Object o = jo.opt(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.valueOf(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        JSONArray ja = jo == null ? null : jo.optJSONArray(key);
        return ja == null ? new JSONArray() : ja;
    }

    public static JSONObject getJSONObjectAt(JSONArray ja, int i) {
        return ja == null ? null : ja.optJSONObject(i);
    }
}
