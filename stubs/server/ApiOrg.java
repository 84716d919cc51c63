/*
 * Stand-in server (see StandInServer): the org tree (orgs: main orgs, departments, shops, each with its parent
 * fid), the staff (users: accounts; workers: a user's place in an org, orgType 1 for a shop or supplier, else an
 * org), the suppliers (kind store/inner/outer/storeLow of the main org fk, or out: outside sellers, sids = the
 * shops and stores they supply) and their goods (buys = [[buyer, first day, last day, orders]]).
 */
package server;

import static server.StandInServer.ids;
import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class ApiOrg {
	private ApiOrg() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		s.route("org/getAllRenter", r -> tree(st, r.l("id")));

		s.route("org/getRenters", r -> {
			long id = r.l("id");
			JSONArray rs = ja();
			for (JSONObject o : st.where("orgs", o -> o.optLong("fid") == id)) {
				rs.put(pick(o, "type", "id", "name", "tel", "time"));
			}
			return rs;
		});

		// The org's tel and time, its head (wid, account, cap) and, for a shop or supplier, the shop's details.
		s.route("org/getOrg", r -> {
			JSONObject o = org(st, r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "机构不存在");
			}
			JSONObject data = pick(o, "tel", "time");
			JSONObject w = cap(st, o);
			if (w != null) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				data.put("wid", w.getLong("id")).put("account", u.optString("account")).put("cap", u.optString("name"));
			}
			if (o.has("st")) {
				data.put("shop", pick(o, "addr", "mode", "courMethod", "orderType", "scoreNum", "scoreAll")
						.put("type", o.optInt("st")));
			}
			return data;
		});

		s.route("org/getOrgs", r -> {
			JSONArray rs = ja();
			for (long id : new LinkedHashSet<>(ids(r.s("ids")))) {
				JSONObject o = org(st, id);
				if (o != null) {
					rs.put(pick(o, "id", "name", "tel", "st", "tag", "time"));
				}
			}
			return rs;
		});

		s.route("org/getWorkerList", r -> {
			boolean shop = r.i("orgType", 0) == 1;
			JSONArray rs = ja();
			for (JSONObject w : workers(st, r.l("fk"), shop)) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				rs.put(pick(w, "id", "uid", "mark", "job").put("name", u.optString("name")).put("tel", u.optString("tel")));
			}
			return rs;
		});

		// Without buyFrom: the main org's own suppliers by kind. With buyFrom: the outside sellers of the shops
		// under the org, chain kitchens (st 10) apart, sids narrowed to those shops.
		s.route("org/getSuppliersManage", r -> {
			long id = r.l("id");
			if (!r.has("buyFrom")) {
				JSONObject data = jo("store", ja(), "inner", ja(), "outer", ja(), "storeLow", ja());
				for (JSONObject o : st.where("suppliers", o -> o.optLong("fk") == id && data.has(o.optString("kind")))) {
					data.getJSONArray(o.getString("kind")).put(pick(o, "id", "name", "tel", "st"));
				}
				return data;
			}
			Set<Long> shops = shopsUnder(st, id);
			JSONObject data = jo("shop", ja(), "chain", ja());
			for (JSONObject o : st.where("suppliers", o -> o.optString("kind").equals("out"))) {
				JSONArray sids = ja();
				for (long sid : longs(o.optJSONArray("sids"))) {
					if (shops.contains(sid)) {
						sids.put(sid);
					}
				}
				if (sids.length() > 0) {
					data.getJSONArray(o.optInt("st") == 10 ? "chain" : "shop").put(seller(o).put("sids", sids));
				}
			}
			return data;
		});

		// The suppliers of one shop or store, by the bits of buyFrom: 2 own suppliers, 4 chain kitchens, 1 other
		// outside sellers.
		s.route("org/getSuppliersShop", r -> {
			long id = r.l("id");
			int buyFrom = r.i("buyFrom", 7);
			if (org(st, id) == null) {
				throw new StandInServer.Fail(1, "机构不存在");
			}
			JSONObject data = new JSONObject();
			for (JSONObject o : st.where("suppliers", o -> longs(o.optJSONArray("sids")).contains(id))) {
				boolean out = o.optString("kind").equals("out");
				int bit = !out ? 2 : o.optInt("st") == 10 ? 4 : 1;
				if ((buyFrom & bit) != 0) {
					if (!data.has(String.valueOf(bit))) {
						data.put(String.valueOf(bit), ja());
					}
					data.getJSONArray(String.valueOf(bit)).put(out ? seller(o).put("sids", o.getJSONArray("sids"))
							: pick(o, "id", "name", "tel", "st"));
				}
			}
			return data;
		});

		// A supplier's goods by goods type: [id, name, status, cerDay, barcode, unitBase, first day, last day,
		// orders], the days and orders counted over the buyers ids (all buyers when none).
		s.route("shop/getSupplyGoodses", r -> {
			List<Long> buyers = ids(r.s("ids"));
			long id = r.l("id");
			JSONObject data = new JSONObject();
			for (JSONObject g : st.where("goods", g -> g.optLong("sid") == id)) {
				int[] b = buys(g, buyers);
				String type = String.valueOf(g.optInt("type"));
				if (!data.has(type)) {
					data.put(type, ja());
				}
				data.getJSONArray(type).put(ja().put(g.getLong("id")).put(g.getString("name")).put(g.optInt("status"))
						.put(g.opt("cerDay")).put(g.optLong("barcode") > 0 ? g.get("barcode") : JSONObject.NULL)
						.put(g.opt("unitBase")).put(b[0]).put(b[1]).put(b[2]));
			}
			return data;
		});

		s.route("supply/getGoodsDetailManage", r -> {
			JSONObject g = st.byId("goods", r.l("id"));
			if (g == null) {
				throw new StandInServer.Fail(1, "商品不存在");
			}
			JSONObject data = pick(g, "abs", "barcode", "norms", "status");
			JSONObject f = g.has("factory") ? st.byId("suppliers", g.optLong("factory")) : null;
			if (f != null) {
				data.put("factory", ApiCer.withCers(st, f));
			}
			if (!g.isNull("cerDay")) {
				data.put("inspection", jo("day", g.get("cerDay"), "cer", g.opt("cer")));
			}
			List<Long> sids = ids(r.s("sids"));
			JSONArray shops = ja();
			JSONArray buys = g.optJSONArray("buys");
			for (int i = 0; buys != null && i < buys.length(); i++) {
				if (sids.isEmpty() || sids.contains(buys.getJSONArray(i).getLong(0))) {
					shops.put(buys.getJSONArray(i));
				}
			}
			return data.put("shops", shops);
		});
	}

	/** The children of an org, departments with their own children under orgs, shops without. */
	private static JSONArray tree(State st, long id) throws JSONException {
		JSONArray rs = ja();
		for (JSONObject o : st.where("orgs", o -> o.optLong("fid") == id)) {
			JSONObject e = pick(o, "id", "name", "tel", "time", "type");
			if (o.optInt("type") != 1) {
				e.put("orgs", tree(st, o.getLong("id")));
			}
			rs.put(e);
		}
		return rs;
	}

	/** An org of the tree or a supplier, or null. */
	static JSONObject org(State st, long id) throws JSONException {
		JSONObject o = st.byId("orgs", id);
		return o != null ? o : st.byId("suppliers", id);
	}

	/** Whether the org id is root or under it. */
	static boolean isUnder(State st, long id, long root) {
		try {
			for (JSONObject o = st.byId("orgs", id); o != null; o = st.byId("orgs", o.optLong("fid"))) {
				if (o.optLong("id") == root) {
					return true;
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return false;
	}

	/** The shops under an org (itself when it is a shop or supplier). */
	static Set<Long> shopsUnder(State st, long id) throws JSONException {
		Set<Long> rs = new LinkedHashSet<>();
		JSONObject o = org(st, id);
		if (o != null && o.has("st")) {
			rs.add(id);
		}
		for (JSONObject c : st.where("orgs", c -> c.optLong("fid") == id)) {
			rs.addAll(shopsUnder(st, c.getLong("id")));
		}
		return rs;
	}

	/** The serving workers of an org (shop = a shop or supplier), the head first. */
	static List<JSONObject> workers(State st, long fk, boolean shop) throws JSONException {
		List<JSONObject> rs = st.where("workers", w -> w.optLong("fk") == fk && (w.optInt("orgType") == 1) == shop
				&& w.optInt("status") != 5);
		rs.sort((a, b) -> a.optInt("job") - b.optInt("job"));
		return rs;
	}

	/** The head of an org: its worker of the lowest job, or null. */
	static JSONObject cap(State st, JSONObject o) throws JSONException {
		List<JSONObject> ws = workers(st, o.getLong("id"), o.has("st"));
		return ws.isEmpty() ? null : ws.get(0);
	}

	static List<Long> longs(JSONArray a) {
		List<Long> rs = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			rs.add(a.optLong(i));
		}
		return rs;
	}

	private static JSONObject seller(JSONObject o) throws JSONException {
		return pick(o, "id", "name", "tel", "st", "tag", "time", "dayLastOrder");
	}

	/** First day, last day and orders of a goods' buys by the buyers (all when empty). */
	private static int[] buys(JSONObject g, List<Long> buyers) throws JSONException {
		int[] rs = new int[3];
		JSONArray a = g.optJSONArray("buys");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONArray b = a.getJSONArray(i);
			if (buyers.isEmpty() || buyers.contains(b.getLong(0))) {
				rs[0] = rs[0] == 0 ? b.getInt(1) : Math.min(rs[0], b.getInt(1));
				rs[1] = Math.max(rs[1], b.getInt(2));
				rs[2] += b.getInt(3);
			}
		}
		return rs;
	}
}
