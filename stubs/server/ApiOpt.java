/*
 * Stand-in server (see StandInServer): Accounting, sales data, coupons, cash-out log, goods inquiry.
 * The accounting counts the shops' purchases in supplyOrders (see ApiSupplyIn); the sales data are the shops' paid
 * orders in orders (see ApiShop), with their coupon's compensation where one was used; couponRules and couponLimits
 * (one per org fk: the limits, today's counters and the compensation left); draws: the cash-outs of a money account
 * (fk = the money id of the org, num negative) by participant (ppid, one of parses).
 */
package server;

import static server.StandInServer.ids;
import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ApiOpt {
	private ApiOpt() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// Per supplier type (the seller's st), one row per shop: [orders, total, first id, last id, shop]. stat 1 counts
		// the received orders by the day they were received, stat 0 the counted orders by their order day.
		s.route("shop/statShops", r -> {
			List<Long> shops = ids(r.s("ids"));
			boolean byFinish = r.i("stat") == 1;
			int begin = r.i("dayBegin"), end = r.i("dayEnd");
			Map<String, long[]> rows = new LinkedHashMap<>();
			for (JSONObject o : st.where("supplyOrders", o -> shops.contains(o.optLong("buyer"))
					&& (byFinish ? ApiSupplyIn.received(o) : ApiSupplyIn.counted(o)))) {
				int day = byFinish ? o.optInt("dayFinish") : o.optInt("day");
				JSONObject seller = ApiOrg.org(st, o.optLong("seller"));
				if (day < begin || day > end || seller == null) {
					continue;
				}
				long[] row = rows.computeIfAbsent(seller.optInt("st") + "," + o.optLong("buyer"),
						k -> new long[]{0, 0, Long.MAX_VALUE, 0});
				row[0]++;
				row[1] += ApiSupplyIn.total(o);
				row[2] = Math.min(row[2], o.getLong("id"));
				row[3] = Math.max(row[3], o.getLong("id"));
			}
			JSONObject data = new JSONObject();
			for (Map.Entry<String, long[]> e : rows.entrySet()) {
				String[] k = e.getKey().split(",");
				long[] v = e.getValue();
				if (!data.has(k[0])) {
					data.put(k[0], ja());
				}
				data.getJSONArray(k[0]).put(ja().put(v[0]).put(v[1]).put(v[2]).put(v[3]).put(Long.parseLong(k[1])));
			}
			return data;
		});

		// The sales of the shops under the org whose money account is fk, made within the days: their paid orders, not
		// refunding or cancelled, each with the amount consumed (the total paid where no coupon was used) and the
		// coupon's compensation.
		s.route("qrcode/getListStat", r -> {
			long fk = r.l("fk");
			int begin = r.i("dayBegin"), end = r.i("dayEnd");
			List<JSONObject> orgs = st.where("orgs", o -> o.has("money") && o.optJSONObject("money").optLong("id") == fk);
			JSONArray rs = ja();
			if (orgs.isEmpty()) {
				return rs;
			}
			Set<Long> shops = ApiOrg.shopsUnder(st, orgs.get(0).getLong("id"));
			for (JSONObject o : st.where("orders", o -> shops.contains(o.optLong("sid")) && o.optInt("payStatus") == 8
					&& o.optInt("status") != 90 && o.optInt("status") != 91)) {
				int day = day(o.optLong("orderTime"));
				if (day >= begin && day <= end) {
					int total = o.optInt("total");
					rs.put(pick(o, "id", "total", "orderTime").put("fk", o.getLong("sid"))
							.put("feeInput", o.optInt("feeInput", total)).put("feeCompensation", o.optInt("feeCompensation")));
				}
			}
			return rs;
		});

		// The org's rules; with its limits record also the limits, today's counters and the compensation left.
		s.route("coupon/getCouponRules", r -> {
			long fk = r.l("fk");
			JSONArray rules = ja();
			for (JSONObject o : st.where("couponRules", o -> o.optLong("fk") == fk)) {
				rules.put(pick(o, "id", "money", "full", "validity", "used", "status"));
			}
			JSONObject data = jo("rules", rules);
			JSONObject limit = limit(st, fk, false);
			if (limit != null) {
				for (String k : new String[]{"apex", "todayApex", "numGot", "totalGot", "numUsed", "todayUsed",
						"compensationRemain"}) {
					data.put(k, limit.opt(k));
				}
			}
			return data;
		});

		s.route("coupon/addCouponRule", r -> st.add("couponRules", jo("fk", r.l("fk"), "full", r.i("full"),
				"money", r.i("money"), "compensation", r.i("compensation"), "validity", r.i("validity"), "used", 0,
				"status", 0, "editor", r.l("editor"))));

		s.route("coupon/setCouponRule", r -> {
			JSONObject o = st.byId("couponRules", r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "优惠券规则不存在");
			}
			o.put("full", r.i("full")).put("money", r.i("money")).put("compensation", r.i("compensation"))
					.put("validity", r.i("validity")).put("editor", r.l("editor"));
			return null;
		});

		s.route("coupon/setCouponRuleStatus", r -> {
			long id = r.l("id"), fk = r.l("fk");
			List<JSONObject> rs = st.where("couponRules", o -> o.optLong("id") == id && o.optLong("fk") == fk);
			if (rs.isEmpty()) {
				throw new StandInServer.Fail(1, "优惠券规则不存在");
			}
			rs.get(0).put("status", r.i("status")).put("editor", r.l("editor"));
			return null;
		});

		// apex is the limit from tomorrow on; today=true sets today's limit too.
		s.route("coupon/setCouponLimit", r -> {
			JSONObject o = limit(st, r.l("id"), true);
			int apex = r.i("apex");
			o.put("apex", apex);
			if (Boolean.parseBoolean(r.s("today"))) {
				o.put("todayApex", apex);
			}
			return null;
		});

		s.route("coupon/charge", r -> {
			JSONObject o = limit(st, r.l("fk"), true);
			o.put("compensationRemain", o.optInt("compensationRemain") + r.i("num"));
			return null;
		});

		// [participant, sum of the cash-outs] of the money account id within the times.
		s.route("org/getDrawLog", r -> {
			long fk = r.l("id");
			long begin = r.l("timeBegin"), end = r.l("timeEnd");
			Map<Long, Long> sums = new LinkedHashMap<>();
			for (JSONObject o : st.where("draws", o -> o.optLong("fk") == fk && o.optLong("time") >= begin
					&& o.optLong("time") <= end)) {
				sums.merge(o.getLong("ppid"), o.getLong("num"), Long::sum);
			}
			JSONArray rs = ja();
			for (Map.Entry<Long, Long> e : sums.entrySet()) {
				rs.put(ja().put(e.getKey()).put(e.getValue()));
			}
			return rs;
		});

		s.route("org/getParsesInfo", r -> {
			JSONArray rs = ja();
			for (long id : ids(r.s("ids"))) {
				JSONObject o = st.byId("parses", id);
				if (o != null) {
					rs.put(pick(o, "id", "uid", "ut", "name"));
				}
			}
			return rs;
		});

		// The goods whose name holds the text, one row per buyer: the buyer's name and its last day of buying.
		s.route("supply/searchGoods", r -> {
			String name = r.s("name") == null ? "" : r.s("name").trim();
			JSONArray rs = ja();
			for (JSONObject g : st.where("goods", g -> !name.isEmpty() && g.optString("name").contains(name))) {
				JSONObject seller = ApiOrg.org(st, g.optLong("sid"));
				JSONObject factory = g.has("factory") ? ApiOrg.org(st, g.optLong("factory")) : null;
				JSONArray units = g.optJSONArray("units");
				JSONObject unit = units != null && units.length() > 0 ? units.getJSONObject(units.length() - 1) : null;
				JSONArray buys = g.optJSONArray("buys");
				for (int i = 0; buys != null && i < buys.length(); i++) {
					JSONObject buyer = ApiOrg.org(st, buys.getJSONArray(i).getLong(0));
					rs.put(jo("gid", g.getLong("id"), "name", g.getString("name"),
							"price", g.isNull("price") && unit != null ? unit.opt("price") : g.opt("price"),
							"unit", g.isNull("unit") && unit != null ? unit.opt("name") : g.opt("unit"),
							"norms", g.opt("norms"), "time", time(buys.getJSONArray(i).getInt(2)),
							"supplierType", seller == null ? null : seller.opt("st"),
							"supplierName", seller == null ? null : seller.opt("name"),
							"factoryName", factory == null ? null : factory.opt("name"), "goodsType", g.opt("type"),
							"barcode", g.opt("barcode"), "cerDay", g.opt("cerDay"),
							"shopName", buyer == null ? null : buyer.opt("name")));
				}
			}
			return rs;
		});
	}

	/** The coupon limits record of the org, created empty when asked to and missing, else null. */
	private static JSONObject limit(State st, long fk, boolean create) throws JSONException {
		List<JSONObject> rs = st.where("couponLimits", o -> o.optLong("fk") == fk);
		if (rs.isEmpty() && create) {
			JSONObject o = jo("fk", fk, "apex", Integer.MAX_VALUE, "todayApex", Integer.MAX_VALUE, "numGot", 0,
					"totalGot", 0, "numUsed", 0, "todayUsed", 0, "compensationRemain", 0);
			st.add("couponLimits", o);
			return o;
		}
		return rs.isEmpty() ? null : rs.get(0);
	}

	/** The packed day of a time in ms. */
	private static int day(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return (c.get(Calendar.YEAR) - 2000) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The start of a packed day in ms. */
	private static long time(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + day / 10000, day / 100 % 100, day % 100);
		return c.getTimeInMillis();
	}
}
