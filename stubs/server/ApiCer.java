/*
 * Stand-in server (see StandInServer): certificate types (cerTypes, ot 1 org types, 2 personal types),
 * certificates (cers: kind 1 an org's certificate, 2 an org's contract with bname, 3 a person's certificate; fk
 * the org id, or the user id for kind 3; begin and end packed days, end 0 = no expiry), the goods' inspection
 * reports, and the expiry notices computed from them.
 */
package server;

import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ApiCer {
	private ApiCer() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// Raw JSON, no envelope: {"1": org types, "2": personal types}.
		s.route("cerGet", r -> {
			JSONObject rs = jo("1", ja(), "2", ja());
			for (JSONObject t : st.where("cerTypes", t -> true)) {
				rs.getJSONArray(String.valueOf(t.optInt("ot"))).put(pick(t, "id", "name", "abs", "num"));
			}
			return new StandInServer.Raw(rs.toString());
		});

		// The file names of a certificate (ct 1, 2, 3) or of a goods' inspection report (ct 0 or 100 up).
		s.route("certificate/getCer", r -> {
			int ct = r.i("ct", 0);
			JSONObject o = st.byId(ct == 0 || ct >= 100 ? "goods" : "cers", r.l("id"));
			String key = ct == 0 || ct >= 100 ? "cer" : "pic";
			return o == null || o.isNull(key) ? "" : o.getString(key);
		});

		// An org's (shop's or supplier's) certificates, contracts, factories and workers with their certificates.
		s.route("certificate/getList", r -> {
			JSONObject o = ApiOrg.org(st, r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "机构不存在");
			}
			JSONObject data = withCers(st, o);
			JSONObject cap = ApiOrg.cap(st, o);
			data.put("name", cap == null ? JSONObject.NULL : st.byId("users", cap.optLong("uid")).opt("name"));
			data.put("addr", o.opt("addr")).put("dpmNo", o.opt("dpmNo")).put("ctg", o.optInt("ctg"));
			JSONArray factories = ja();
			for (long f : ApiOrg.longs(o.optJSONArray("factories"))) {
				factories.put(withCers(st, st.byId("suppliers", f)));
			}
			JSONArray workers = ja();
			for (JSONObject w : ApiOrg.workers(st, o.getLong("id"), true)) {
				workers.put(jo("uid", w.getLong("uid"), "name", st.byId("users", w.optLong("uid")).opt("name"),
						"cers", cers(st, 3, w.getLong("uid"))));
			}
			return data.put("factories", factories).put("workers", workers);
		});

		// Raw body, no envelope; "F" when nothing expires. With from=2 (id = main org) one row per top-level
		// org with its number of notices; else (id = an org or shop) the owners with their notices. A notice
		// is due when it ends within day days (default 7 for an org of type 0, else 10) or has ended.
		s.route("msg/getNoticeNew1", r -> {
			long id = r.l("id");
			int last = State.day(r.has("day") ? r.i("day") : r.i("rqT", 0) == 0 ? 7 : 10);
			JSONArray rs = ja();
			if ("2".equals(r.s("from"))) {
				for (JSONObject c : st.where("orgs", c -> c.optLong("fid") == id)) {
					int num = 0;
					for (JSONObject owner : notices(st, c.getLong("id"), last)) {
						num += owner.getJSONArray("notices").length();
					}
					if (num > 0) {
						rs.put(pick(c, "id", "name", "tel").put("num", num));
					}
				}
			} else {
				for (JSONObject owner : notices(st, id, last)) {
					rs.put(owner);
				}
			}
			return new StandInServer.Raw(rs.length() == 0 ? "F" : rs.toString());
		});
	}

	/** The certificates (kind 1 or 3) or contracts (kind 2) of an owner. */
	static JSONArray cers(State st, int kind, long fk) throws JSONException {
		JSONArray rs = ja();
		for (JSONObject c : st.where("cers", c -> c.optInt("kind") == kind && c.optLong("fk") == fk)) {
			rs.put(pick(c, "id", "pic", "begin", "end", "editor", "time", kind == 2 ? "bname" : "type"));
		}
		return rs;
	}

	/** An org's id, name, tel, st, tag and time with its certificates and contracts. */
	static JSONObject withCers(State st, JSONObject o) throws JSONException {
		return pick(o, "id", "name", "tel", "st", "tag", "time").put("cers", cers(st, 1, o.getLong("id")))
				.put("contracts", cers(st, 2, o.getLong("id")));
	}

	/**
	 * The owners of the due certificates, contracts and inspection reports of the shops under the org id (or
	 * of the shop id) and of their suppliers and the suppliers' factories. idsRelated names the shop asked for,
	 * or the orgs right under the org asked for through which the owner is reached.
	 */
	private static List<JSONObject> notices(State st, long id, int last) throws JSONException {
		Map<Long, JSONObject> owners = new LinkedHashMap<>();
		Set<Long> shops = ApiOrg.shopsUnder(st, id);
		for (long shop : shops) {
			String rel = related(st, id, List.of(shop));
			JSONObject o = ApiOrg.org(st, shop);
			addCers(st, owners, o.getLong("id"), o.getString("name"), 1, 1, rel, last);
			addCers(st, owners, o.getLong("id"), o.getString("name"), 1, 2, rel, last);
			for (JSONObject w : ApiOrg.workers(st, shop, true)) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				addCers(st, owners, u.getLong("id"), u.getString("name"), 0, 3, rel, last);
			}
		}
		for (JSONObject sup : st.where("suppliers", o -> true)) {
			List<Long> served = new ArrayList<>(ApiOrg.longs(sup.optJSONArray("sids")));
			served.retainAll(shops);
			if (served.isEmpty()) {
				continue;
			}
			String rel = related(st, id, served);
			List<JSONObject> orgs = new ArrayList<>(List.of(sup));
			for (long f : ApiOrg.longs(sup.optJSONArray("factories"))) {
				orgs.add(st.byId("suppliers", f));
			}
			for (JSONObject o : orgs) {
				addCers(st, owners, o.getLong("id"), o.getString("name"), o.optInt("st"), 1, rel, last);
				addCers(st, owners, o.getLong("id"), o.getString("name"), o.optInt("st"), 2, rel, last);
			}
			int stype = sup.optInt("st");
			int type = stype == 11 ? 100 : stype == 12 ? 101 : stype == 10 ? 102 : 103;
			for (JSONObject g : st.where("goods", g -> g.optLong("sid") == sup.optLong("id") && !g.isNull("cerDay"))) {
				int end = g.getInt("cerDay") + 10000;
				if (end <= last) {
					owner(owners, sup.getLong("id"), sup.getString("name"), stype).put(jo("id", g.getLong("id"),
							"type", type, "typeCer", 0, "end", end, "name", g.getString("name"), "idsRelated", rel));
				}
			}
		}
		List<JSONObject> rs = new ArrayList<>();
		for (JSONObject o : owners.values()) {
			if (o.getJSONArray("notices").length() > 0) {
				rs.add(o);
			}
		}
		return rs;
	}

	private static void addCers(State st, Map<Long, JSONObject> owners, long fk, String name, int ownerType, int kind,
			String rel, int last) throws JSONException {
		for (JSONObject c : st.where("cers", c -> c.optInt("kind") == kind && c.optLong("fk") == fk
				&& c.optInt("end") > 0 && c.optInt("end") <= last)) {
			JSONObject n = jo("id", c.getLong("id"), "type", kind, "typeCer", kind == 2 ? 0 : c.optInt("type"),
					"end", c.getInt("end"), "idsRelated", rel);
			if (kind == 2) {
				n.put("nameB", c.opt("bname"));
			}
			owner(owners, fk, name, ownerType).put(n);
		}
	}

	/** The notices of an owner, the owner added when new. */
	private static JSONArray owner(Map<Long, JSONObject> owners, long id, String name, int type) throws JSONException {
		if (!owners.containsKey(id)) {
			owners.put(id, jo("id", id, "name", name, "type", type, "notices", ja()));
		}
		return owners.get(id).getJSONArray("notices");
	}

	/** "a,b": the shop asked for itself, or the orgs right under the org asked for that hold the shops. */
	private static String related(State st, long id, List<Long> shops) throws JSONException {
		Set<Long> rs = new LinkedHashSet<>();
		for (long shop : shops) {
			long c = shop;
			for (JSONObject o = st.byId("orgs", c); c != id && o != null && o.optLong("fid") != id; o = st.byId("orgs", c)) {
				c = o.optLong("fid");
			}
			rs.add(c);
		}
		StringBuilder sb = new StringBuilder();
		for (long c : rs) {
			sb.append(sb.length() > 0 ? "," : "").append(c);
		}
		return sb.toString();
	}
}
