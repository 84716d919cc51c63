/*
 * Stand-in server (see StandInServer): the backend's state in memory, loaded from seed.json. Each top-level key of
 * the seed is a list of records (JSONObjects with an "id"); the endpoints read and change these lists.
 * Dates in the seed are relative to the day the server starts: the string "day:N" becomes the packed day N days
 * from today ((year-2000)*10000 + month0*100 + day), "time:N" the time in ms N days from now.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class State {
	private final JSONObject root;
	private long lastId = 100000;

	private static final Pattern REL = Pattern.compile("(day|time):([+-]?\\d+)");
	private static final Pattern FILE = Pattern.compile("[\\w.-]+\\.(png|jpg|pdf|apk)");
	/** The file names the seed names (pictures, PDFs, apks): the server answers each with a placeholder. */
	final Set<String> fileNames = new HashSet<>();

	State(JSONObject root) throws JSONException {
		this.root = (JSONObject) resolve(root);
	}

	/** Replaces the relative dates and collects the file names. */
	private Object resolve(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			JSONArray names = o.names();
			for (int i = 0; names != null && i < names.length(); i++) {
				o.put(names.getString(i), resolve(o.get(names.getString(i))));
			}
		} else if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			for (int i = 0; i < a.length(); i++) {
				a.put(i, resolve(a.get(i)));
			}
		} else if (v instanceof String) {
			Matcher m = REL.matcher((String) v);
			if (m.matches()) {
				int n = Integer.parseInt(m.group(2));
				return m.group(1).equals("day") ? day(n) : (Object) (System.currentTimeMillis() + n * 86400000L);
			}
			for (Matcher f = FILE.matcher((String) v); f.find(); ) {
				fileNames.add(f.group());
			}
		}
		return v;
	}

	/** The packed day n days from today. */
	public static int day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return (c.get(Calendar.YEAR) - 2000) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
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
