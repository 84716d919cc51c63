/*
 * Stand-in server (see StandInServer): Inside supply. The in-side suppliers' goods on sale by
 * category (inCtgs: sid the supplier, status 2 offline; inGoods: ctg the category, status 2 offline), their stores
 * (inStores: fk the supplier) with the stock (inStock: store, num 0 = sold out), the stock checks (inChecks: fk the
 * supplier, store, day, time, goods = the counted lines). supplyOrders are the purchase orders between a buyer (a
 * shop or a store) and a seller (a supplier), the one list that the supplier statistics here, the shops' purchase
 * log (ApiSample) and the accounting (ApiOpt) read: status (4 new, 6 seen, 9 accepted, 14 handed out, 70 goods got,
 * 71 confirmed, 85 finished, 88 rejected, 91 cancelled), sn, day and orderTime the order, time the last change,
 * dayFinish the day the goods were got (0 before) and uidFinish who got them (uidFinish2 and reason who confirmed or
 * rejected, and why), timeHandout, tag (bit 4: meat certificate needed), cers and pics, and ogs the goods lines
 * (gid, name, unit, norms, num, price in cents, tag, numChangedHandout in hundredths of num, prodDays); an order's
 * total is computed from its lines. Statistic rows are [orders, total, first order id, last order id, org].
 * The list of suppliers itself (org/getSuppliersManage), their workers and suppliers are in ApiOrg.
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class ApiSupplyIn {
	private ApiSupplyIn() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// The name of the org registered under a licence number.
		s.route("org/searchByNo", r -> {
			String no = r.s("idNo");
			for (String key : new String[]{"suppliers", "orgs"}) {
				List<JSONObject> os = st.where(key, o -> o.optString("dpmNo").equals(no));
				if (!os.isEmpty()) {
					return pick(os.get(0), "name");
				}
			}
			throw new StandInServer.Fail(1, "未找到该执照号的机构");
		});

		// A new supplier with its head's account: shop2025.type 13/14 a store, 15 inner (both of the org fid),
		// 8/11/12 an outer supplier of shop2025.supplier.idFrom.
		s.route("org/addOrg", r -> {
			String account = r.s("account");
			if (!st.where("users", u -> u.optString("account").equals(account)).isEmpty()) {
				throw new StandInServer.Fail(7, "账号已存在");
			}
			JSONObject shop = new JSONObject(r.s("shop2025"));
			JSONObject supplier = shop.optJSONObject("supplier");
			int type = shop.getInt("type");
			String kind = type == 13 || type == 14 ? "store" : type == 15 ? "inner" : "outer";
			JSONObject o = jo("kind", kind, "fk", supplier != null ? supplier.getLong("idFrom") : r.l("fid"),
					"name", r.s("orgName"), "tel", r.s("tel"), "time", System.currentTimeMillis(), "st", type, "tag", 0,
					"addr", shop.optString("addr"), "dpmNo", r.s("no"), "sids", ja(), "dayLastOrder", 0);
			if (supplier != null) {
				o.put("ctg", supplier.optInt("cata")).put("brand", supplier.opt("brand"));
			}
			long id = st.add("suppliers", o);
			long uid = st.add("users", jo("account", account, "name", r.s("name"), "tel", r.s("tel")));
			st.add("workers", jo("uid", uid, "fk", id, "orgType", 1, "job", 0, "perm", 0, "mark", 1));
			return jo("id", id);
		});

		// Top-level catas, outside data: each category with its goods as [[normal], [offline]].
		s.route("supply/getShop", r -> {
			long id = r.l("id");
			JSONArray catas = ja();
			for (JSONObject c : st.where("inCtgs", c -> c.optLong("sid") == id)) {
				JSONArray normal = ja(), offline = ja();
				for (JSONObject g : st.where("inGoods", g -> g.optLong("ctg") == c.optLong("id"))) {
					(g.optInt("status") == 2 ? offline : normal).put(pick(g, "id", "name", "price", "unit"));
				}
				catas.put(pick(c, "id", "name", "status").put("goods", ja().put(normal).put(offline)));
			}
			return new StandInServer.Raw(jo("code", 0, "msg", "", "catas", catas).toString());
		});

		s.route("store/getStores", r -> {
			long fk = r.l("fk");
			JSONArray rs = ja();
			for (JSONObject store : st.where("inStores", o -> o.optLong("fk") == fk)) {
				JSONArray normal = ja(), soldout = ja();
				for (JSONObject g : st.where("inStock", g -> g.optLong("store") == store.optLong("id"))) {
					(g.optInt("num") > 0 ? normal : soldout).put(pick(g, "id", "name", "unit", "unitBase", "barcode", "num"));
				}
				rs.put(pick(store, "id", "name").put("normal", normal).put("soldout", soldout));
			}
			return rs;
		});

		s.route("store/getChecks", r -> {
			long fk = r.l("fk");
			int begin = r.i("dayBegin"), end = r.i("dayEnd");
			JSONArray rs = ja();
			for (JSONObject c : st.where("inChecks", c -> c.optLong("fk") == fk && c.optInt("day") >= begin
					&& c.optInt("day") <= end)) {
				rs.put(pick(c, "id", "store", "uid", "day", "time"));
			}
			return rs;
		});

		s.route("store/getCheckDetail", r -> {
			JSONObject c = st.byId("inChecks", r.l("id"));
			if (c == null) {
				throw new StandInServer.Fail(1, "盘点记录不存在");
			}
			return c.getJSONArray("goods");
		});

		// What the supplier a bought, one row per seller, under the seller's type.
		s.route("shop/statSupply", r -> {
			long a = r.l("a");
			JSONObject data = new JSONObject();
			for (Map.Entry<Long, List<JSONObject>> e : group(orders(st, r, o -> o.optLong("buyer") == a), "seller").entrySet()) {
				JSONObject seller = ApiOrg.org(st, e.getKey());
				String key = String.valueOf(seller == null ? 0 : seller.optInt("st"));
				if (!data.has(key)) {
					data.put(key, ja());
				}
				data.getJSONArray(key).put(row(e.getValue()).put(e.getKey()));
			}
			return data;
		});

		// What the supplier b sold, one row per buyer; canteens narrows the buyers to the shops under them.
		s.route("shop/statB", r -> {
			long b = r.l("b");
			Set<Long> shops = null;
			if (r.has("canteens")) {
				shops = new HashSet<>();
				for (long c : ids(r.s("canteens"))) {
					shops.addAll(ApiOrg.shopsUnder(st, c));
				}
			}
			Set<Long> in = shops;
			JSONArray rs = ja();
			for (Map.Entry<Long, List<JSONObject>> e : group(orders(st, r, o -> o.optLong("seller") == b
					&& (in == null || in.contains(o.optLong("buyer")))), "buyer").entrySet()) {
				rs.put(row(e.getValue()).put(e.getKey()));
			}
			return rs;
		});

		// One row: the orders of the buyer a from the seller b.
		s.route("shop/statAB", r -> {
			long a = r.l("a"), b = r.l("b");
			return row(orders(st, r, o -> o.optLong("buyer") == a && o.optLong("seller") == b));
		});

		// The orders of a statAB row, between its first and last order id; ogs is a text summary here.
		s.route("shop/getStatOrdersAB", r -> {
			long a = r.l("a"), b = r.l("b"), idBegin = r.l("idBegin"), idEnd = r.l("idEnd");
			boolean finish = r.i("stat", 0) == 1;
			JSONArray rs = ja();
			for (JSONObject o : st.where("supplyOrders", o -> o.optLong("buyer") == a && o.optLong("seller") == b
					&& o.optLong("id") >= idBegin && o.optLong("id") <= idEnd && (!finish || received(o)))) {
				StringBuilder ogs = new StringBuilder();
				JSONArray lines = o.getJSONArray("ogs");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject og = lines.getJSONObject(i);
					ogs.append(i > 0 ? ", " : "").append(og.getString("name")).append(og.getInt("num")).append(og.getString("unit"));
				}
				rs.put(pick(o, "id", "status", "day", "orderTime", "time", "sn").put("total", total(o))
						.put("ogs", ogs.toString()));
			}
			return rs;
		});

		s.route("shop/getSupplyStatOrderDetail", r -> {
			JSONObject o = st.byId("supplyOrders", r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "订单不存在");
			}
			return pick(o, "time", "orderTime", "cers", "tag", "status", "ogs");
		});
	}

	/**
	 * The orders that pass the test within the days dayBegin to dayEnd: the counted ones by order day (stat 0) or,
	 * for stat 1, the received ones by the day their goods were got.
	 */
	private static List<JSONObject> orders(State st, StandInServer.Req r, Predicate<JSONObject> test)
			throws Exception {
		int begin = r.i("dayBegin"), end = r.i("dayEnd");
		boolean finish = r.i("stat", 0) == 1;
		return st.where("supplyOrders", o -> {
			int day = finish ? o.optInt("dayFinish") : o.optInt("day");
			return test.test(o) && day >= begin && day <= end && (finish ? received(o) : counted(o));
		});
	}

	/** A supply order whose goods were got and kept: got goods up to finished. */
	static boolean received(JSONObject o) {
		int status = o.optInt("status");
		return status >= 70 && status <= 85;
	}

	/** A supply order that counts as bought: all but the rejected and the cancelled ones. */
	static boolean counted(JSONObject o) {
		int status = o.optInt("status");
		return status != 88 && status != 91;
	}

	private static Map<Long, List<JSONObject>> group(List<JSONObject> orders, String key) {
		Map<Long, List<JSONObject>> rs = new LinkedHashMap<>();
		for (JSONObject o : orders) {
			rs.computeIfAbsent(o.optLong(key), k -> new ArrayList<>()).add(o);
		}
		return rs;
	}

	/** [orders, total, first id, last id] of the orders (zeros for none). */
	private static JSONArray row(List<JSONObject> orders) throws JSONException {
		long total = 0, first = 0, last = 0;
		for (JSONObject o : orders) {
			long id = o.getLong("id");
			total += total(o);
			first = first == 0 ? id : Math.min(first, id);
			last = Math.max(last, id);
		}
		return ja().put(orders.size()).put(total).put(first).put(last);
	}

	/** A supply order's total in cents: each line's price times its number with the change in hundredths. */
	static long total(JSONObject o) throws JSONException {
		long total = 0;
		JSONArray ogs = o.getJSONArray("ogs");
		for (int i = 0; i < ogs.length(); i++) {
			JSONObject og = ogs.getJSONObject(i);
			total += og.getLong("price") * (og.getInt("num") * 100L + og.optInt("numChangedHandout")) / 100;
		}
		return total;
	}
}
