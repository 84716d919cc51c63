/*
 * Stand-in server (see StandInServer): the backend's state in memory, loaded from seed.json. Each top-level key of
 * the seed is a list of records (JSONObjects with an "id"); the endpoints read and change these lists.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class State {
	private final JSONObject root;
	private long lastId = 100000;

	State(JSONObject root) {
		this.root = root;
	}

	/** The list under this key, created empty when the seed has none. */
	public JSONArray list(String key) throws JSONException {
		JSONArray a = root.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			root.put(key, a);
		}
		return a;
	}

	/** The records of a list that match. */
	public List<JSONObject> where(String key, Predicate<JSONObject> test) throws JSONException {
		List<JSONObject> rs = new ArrayList<>();
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (test.test(o)) {
				rs.add(o);
			}
		}
		return rs;
	}

	/** The record with this id, or null. */
	public JSONObject byId(String key, long id) throws JSONException {
		List<JSONObject> rs = where(key, o -> o.optLong("id") == id);
		return rs.isEmpty() ? null : rs.get(0);
	}

	/** Adds a record with a new id and returns that id. */
	public long add(String key, JSONObject o) throws JSONException {
		long id = ++lastId;
		o.put("id", id);
		list(key).put(o);
		return id;
	}

	/** Removes the records of a list that match; returns how many. */
	public int remove(String key, Predicate<JSONObject> test) throws JSONException {
		JSONArray a = list(key), kept = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			if (!test.test(a.getJSONObject(i))) {
				kept.put(a.get(i));
			}
		}
		root.put(key, kept);
		return a.length() - kept.length();
	}

	/** A JSONArray of the given records. */
	public static JSONArray arr(List<JSONObject> list) {
		JSONArray a = new JSONArray();
		for (JSONObject o : list) {
			a.put(o);
		}
		return a;
	}
}
