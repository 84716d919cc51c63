/*
 * Stand-in server (see StandInServer): Samples, inspection checks and shop purchase logs.
 * samples: one shop's sample order of a day and meal (meal bits 1/2/4, mealNew once corrected), its goods ogs
 * [name, grams, makers?] and its statuses [{status, editor (a name), uid, time}], the last one current (9 destroyed).
 * sampleSets: a shop's sample settings (gs grams, box, goodses). manageChecks: inspection checks (a the org that
 * checked, b the shop, ingredient). A shop's purchase log reads supplyOrders (see ApiSupplyIn) where the shop is the
 * buyer. meatCers: a supplier's meat certificates of a day.
 */
package server;

import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class ApiSample {
	private ApiSample() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// The samples still kept (current status from status on, not destroyed) of the shops under the org, by
		// day, meal and shop; idSpan holds [id, shop] of the first and the last of them.
		s.route("sample/getOrdersDpm", r -> {
			Set<Long> shops = ApiOrg.shopsUnder(st, r.l("id"));
			int status = r.i("status", 0);
			JSONObject data = new JSONObject();
			JSONObject min = null, max = null;
			for (JSONObject o : st.where("samples", o -> shops.contains(o.optLong("shop")) && status(o) >= status
					&& status(o) < 9)) {
				JSONObject meals = child(data, String.valueOf(o.getInt("day")));
				JSONObject byShop = child(meals, String.valueOf(meal(o)));
				String shop = String.valueOf(o.getLong("shop"));
				if (!byShop.has(shop)) {
					byShop.put(shop, ja());
				}
				JSONArray ogs = o.getJSONArray("ogs");
				for (int i = 0; i < ogs.length(); i++) {
					byShop.getJSONArray(shop).put(ogs.get(i));
				}
				min = min == null || o.getLong("id") < min.getLong("id") ? o : min;
				max = max == null || o.getLong("id") > max.getLong("id") ? o : max;
			}
			if (min != null) {
				JSONArray span = ja().put(ja().put(min.getLong("id")).put(min.getLong("shop")));
				if (max != min) {
					span.put(ja().put(max.getLong("id")).put(max.getLong("shop")));
				}
				data.put("idSpan", span);
			}
			return data;
		});

		// Moves the samples of a day and meal under the org that are not that far yet to the status.
		s.route("sample/setOrderStatus", r -> {
			Set<Long> shops = ApiOrg.shopsUnder(st, r.l("did"));
			int status = r.i("status"), day = r.i("day"), meal = r.i("meal");
			List<JSONObject> hit = st.where("samples", o -> shops.contains(o.optLong("shop")) && o.optInt("day") == day
					&& meal(o) == meal && status(o) < status);
			if (hit.isEmpty()) {
				throw new StandInServer.Fail(1, "没有可操作的留样");
			}
			for (JSONObject o : hit) {
				o.getJSONArray("status").put(jo("status", status, "editor", r.s("name"), "uid", r.l("editor"),
						"time", System.currentTimeMillis()));
			}
			return null;
		});

		s.route("sample/setOrderMeal", r -> {
			JSONObject o = st.byId("samples", r.l("id"));
			if (o == null || !ApiOrg.isUnder(st, o.optLong("shop"), r.l("did"))) {
				throw new StandInServer.Fail(1, "留样单不存在");
			}
			o.put("mealNew", r.i("meal"));
			return null;
		});

		// The shop's samples of the latest day on or before day, and dayLarge, the first later day with samples
		// (0 when none); with none on or before day a refusal whose data holds dayLarge.
		s.route("sample/getOrdersShop", r -> {
			long shop = r.l("id");
			int dayRq = r.i("day");
			List<JSONObject> all = st.where("samples", o -> o.optLong("shop") == shop);
			int day = 0;
			for (JSONObject o : all) {
				if (o.getInt("day") <= dayRq) {
					day = Math.max(day, o.getInt("day"));
				}
			}
			int dayLarge = 0;
			for (JSONObject o : all) {
				if (o.getInt("day") > dayRq && (dayLarge == 0 || o.getInt("day") < dayLarge)) {
					dayLarge = o.getInt("day");
				}
			}
			if (day == 0) {
				throw new StandInServer.Fail(1, "没有更早的留样单", jo("dayLarge", dayLarge));
			}
			JSONArray orders = ja();
			int d = day;
			for (JSONObject o : st.where("samples", o -> o.optLong("shop") == shop && o.optInt("day") == d)) {
				orders.put(pick(o, "id", "meal", "mealNew", "ogs", "status"));
			}
			return jo("day", day, "orders", orders, "dayLarge", dayLarge);
		});

		s.route("sample/getGoodsesShop", r -> {
			JSONObject set = st.byId("sampleSets", r.l("fk"));
			JSONObject data = jo("gs", ja(), "box", ja(), "goodses", ja());
			for (String k : new String[]{"gs", "box", "goodses"}) {
				if (set != null && set.has(k)) {
					data.put(k, set.get(k));
				}
			}
			return data;
		});

		s.route("mer/getWorkerList", r -> {
			JSONArray rs = ja();
			for (JSONObject w : ApiOrg.workers(st, r.l("fk"), r.i("type", 1) == 1)) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				rs.put(pick(w, "id", "uid", "job").put("name", u.optString("name")).put("tel", u.optString("tel")));
			}
			return rs;
		});

		s.route("user/user_base_info", r -> {
			JSONObject u = st.byId("users", r.l("uid"));
			if (u == null) {
				throw new StandInServer.Fail(1, "用户不存在");
			}
			return pick(u, "name", "tel");
		});

		// The checks of the shops under the org made on the day.
		s.route("manageCheck/getCheckList", r -> {
			Set<Long> shops = ApiOrg.shopsUnder(st, r.l("id"));
			int day = r.i("day");
			List<JSONObject> cs = st.where("manageChecks", c -> shops.contains(c.optLong("b"))
					&& dayOf(c.optLong("time")) == day);
			cs.sort(Comparator.comparingLong(c -> c.optLong("time")));
			JSONArray rs = ja();
			for (JSONObject c : cs) {
				rs.put(pick(c, "id", "time", "uid", "a", "b", "status", "score", "factoryName", "ingredient"));
			}
			return rs;
		});

		// ingredient is the JSON text of {code, reason?, orderid, supplier, gid, name}; the goods' factory is
		// added, and the goods line of the order is marked checked (tag bit 32).
		s.route("manageCheck/addCheck", r -> {
			JSONObject in = new JSONObject(r.s("ingredient"));
			JSONObject ingredient = pick(in, "code", "reason", "orderid", "supplier", "gid", "name");
			JSONObject c = jo("time", System.currentTimeMillis(), "uid", r.l("uid"), "a", r.l("a"), "b", r.l("b"),
					"subject", r.i("subject", 1), "ingredient", ingredient);
			JSONObject g = st.byId("goods", in.optLong("gid"));
			JSONObject factory = g == null ? null : st.byId("suppliers", g.optLong("factory"));
			if (factory != null) {
				ingredient.put("factory", factory.getLong("id"));
				c.put("factoryName", factory.getString("name"));
			}
			st.add("manageChecks", c);
			JSONObject order = st.byId("supplyOrders", in.optLong("orderid"));
			JSONArray ogs = order == null ? ja() : order.getJSONArray("ogs");
			for (int i = 0; i < ogs.length(); i++) {
				JSONObject og = ogs.getJSONObject(i);
				if (og.optLong("gid") == in.optLong("gid")) {
					og.put("tag", og.optInt("tag") | 32);
				}
			}
			return null;
		});

		// A shop's orders by order day (stat 0) or by the day the goods were got (stat 1, rejected ones too).
		s.route("shop/getSupplyOrders", r -> {
			long shop = r.l("a");
			boolean byFinish = r.i("stat", 0) == 1;
			int day = r.i("day");
			List<JSONObject> os = st.where("supplyOrders", o -> o.optLong("buyer") == shop && (byFinish
					? o.optInt("status") >= 70 && o.optInt("dayFinish") == day : o.optInt("day") == day));
			os.sort(Comparator.comparingLong(o -> o.optLong("orderTime")));
			JSONArray rs = ja();
			for (JSONObject o : os) {
				rs.put(pick(o, "id", "status", "pics", "day", "orderTime", "dayFinish", "uidFinish", "uidFinish2",
						"reason", "timeHandout", "tag", "ogs").put("supplier", o.optLong("seller"))
						.put("total", ApiSupplyIn.total(o)));
			}
			return rs;
		});

		// The shop confirms receipt (71) or rejects (88) an order whose status is still statusPre.
		s.route("shop/setSupplyOrderStatus", r -> {
			JSONObject o = st.byId("supplyOrders", r.l("id"));
			if (o == null || o.optLong("seller") != r.l("fk")) {
				throw new StandInServer.Fail(1, "订单不存在");
			}
			if (o.optInt("status") != r.i("statusPre")) {
				throw new StandInServer.Fail(1, "订单状态已变化，请刷新");
			}
			o.put("status", r.i("status")).put("uidFinish2", r.l("editor")).put("reason", r.has("reason") ? r.s("reason")
					: null).put("time", System.currentTimeMillis());
			return null;
		});

		// The picture names of the supplier's meat certificates of the day, or null.
		s.route("shop/getMeatCers", r -> {
			long id = r.l("id");
			int day = r.i("day");
			List<JSONObject> cs = st.where("meatCers", c -> c.optLong("sid") == id && c.optInt("day") == day);
			return cs.isEmpty() ? null : cs.get(0).getString("pics");
		});
	}

	/** The current status of a sample: its last status entry's. */
	private static int status(JSONObject o) {
		JSONArray a = o.optJSONArray("status");
		return a == null || a.length() == 0 ? 0 : a.optJSONObject(a.length() - 1).optInt("status");
	}

	/** The meal of a sample, as corrected. */
	private static int meal(JSONObject o) {
		return o.optInt("mealNew") > 0 ? o.optInt("mealNew") : o.optInt("meal");
	}

	private static JSONObject child(JSONObject o, String key) throws JSONException {
		if (!o.has(key)) {
			o.put(key, new JSONObject());
		}
		return o.getJSONObject(key);
	}

	/** The packed day of a time in ms. */
	static int dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return (c.get(Calendar.YEAR) - 2000) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
