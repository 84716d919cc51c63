// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The result of a DhNet request: the body as text and JSON, and named values ("uploading":
 * Boolean, true while an upload is still running).
 */
public final class Response {
    private final Map<String, Object> bundle = new HashMap<String, Object>();
    private final String result;

    Response(String result) {
        this.result = result;
    }

    void addBundle(String key, Object value) {
        bundle.put(key, value);
    }

    public Object getBundle(String key) {
        return bundle.get(key);
    }

    /**
     * The body parsed as a JSON object, or null when there was no body or it is not one.
     */
    public JSONObject jSON() {
        if (result == null) {
            return null;
        }
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }
}
