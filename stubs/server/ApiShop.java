/*
 * Stand-in server (see StandInServer): Orgs, shops and certificates. A shop's certificate tree (the
 * shop with its workers, its suppliers with the goods it bought from them, and their factories), its purchase
 * library, and its orders (orders: sid the shop, orderTime, payMethod 1 cash, 64 card, payStatus 8 paid, status 90
 * and 91 refunding and cancelled, total the amount paid, feeSub what was taken off; an order paid with a coupon also
 * has feeInput, the amount consumed, and feeCompensation, the coupon's part of feeSub) with their statistics, lists
 * and details. The sales data (ApiOpt) read the same orders.
 */
package server;

import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;

final class ApiShop {
	/** The sections of the order statistics, by the type order/get_order_list_stat takes. */
	private static final String[] SECTIONS = {"paid", "offline", "card", "cancel"};

	private ApiShop() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		s.route("certificate/getListNew", r -> {
			long id = r.l("id");
			JSONObject o = ApiOrg.org(st, id);
			if (o == null) {
				throw new StandInServer.Fail(1, "机构不存在");
			}
			JSONArray workers = ja();
			for (JSONObject w : ApiOrg.workers(st, id, true)) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				workers.put(jo("id", w.getLong("id"), "name", u.opt("name"), "tel", u.opt("tel"),
						"cers", ApiCer.cers(st, 3, u.getLong("id"))));
			}
			JSONArray suppliers = ja();
			for (JSONObject sup : st.where("suppliers", x -> ApiOrg.longs(x.optJSONArray("sids")).contains(id))) {
				suppliers.put(item(st, sup, id));
			}
			return item(st, o, id).put("workers", workers).put("goodsesSupplier", suppliers);
		});

		// The goods the shop bought, by supplier.
		s.route("buyLib/getListNew", r -> {
			long id = r.l("id");
			if (ApiOrg.org(st, id) == null) {
				throw new StandInServer.Fail(1, "机构不存在");
			}
			JSONArray suppliers = ja();
			for (JSONObject sup : st.where("suppliers", x -> true)) {
				JSONArray goods = ja();
				for (JSONObject g : bought(st, sup.getLong("id"), id)) {
					goods.put(pick(g, "id", "name", "status", "unit", "abs", "type", "barcode", "cerDay", "cer", "price",
							"units", "norms"));
				}
				if (goods.length() > 0) {
					suppliers.put(jo("b", sup.getLong("id"), "name", sup.opt("name"), "tel", sup.opt("tel"),
							"st", sup.optInt("st"), "goods", goods));
				}
			}
			return jo("suppliers", suppliers);
		});

		// Number, total (less the freight when typeTotal is 1) and id range of each section of the orders of the
		// shop, or of every shop under the org, placed between timeBegin and timeEnd (0 = no end).
		s.route("order/stat", r -> {
			long fk = r.l("fk");
			long begin = r.l("timeBegin", 0L);
			long end = r.l("timeEnd", 0L);
			boolean noFreight = r.i("typeTotal", 0) == 1;
			JSONObject data = new JSONObject();
			for (int t = 0; t < SECTIONS.length; t++) {
				int num = 0;
				int total = 0;
				long min = 0;
				long max = 0;
				for (JSONObject o : orders(st, fk, t)) {
					long time = o.getLong("orderTime");
					if (time >= begin && (end <= 0 || time <= end)) {
						num++;
						total += o.optInt("total") - (noFreight ? o.optInt("freight") : 0);
						min = min == 0 ? o.getLong("id") : Math.min(min, o.getLong("id"));
						max = Math.max(max, o.getLong("id"));
					}
				}
				data.put(SECTIONS[t], jo("num", num, "total", total, "idMin", min, "idMax", max));
			}
			return data;
		});

		s.route("order/get_order_list_stat", r -> {
			long begin = r.l("idBegin", 0L);
			long end = r.l("idEnd", 0L);
			JSONArray rs = ja();
			for (JSONObject o : orders(st, r.l("fk"), r.i("type"))) {
				if (o.getLong("id") >= begin && o.getLong("id") <= end) {
					rs.put(pick(o, "id", "sn", "name", "addr", "orderTime", "timeExpe", "tel", "courMethod", "status",
							"payStatus", "type", "sid", "score"));
				}
			}
			return rs;
		});

		s.route("order/get_order_detail", r -> {
			JSONObject o = st.byId("orders", r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "订单不存在");
			}
			JSONObject data = pick(o, "uid", "total", "feeSub", "feePack", "status", "point", "payMethod", "title",
					"scene", "timeExpe", "orgBuy", "courMethod", "remark", "freight", "courId", "courFee", "courWorkerId",
					"courWorkerName", "courWorkerTel", "scoreCour", "listSub");
			data.put("time", o.opt("timeLast"));
			if ("true".equals(r.s("rqGoods"))) {
				data.put("goodsList", o.optJSONArray("goodsList"));
			}
			return data;
		});
	}

	/** An org or supplier as an entry of the certificate tree, its goods those the buyer bought. */
	private static JSONObject item(State st, JSONObject o, long buyer) throws JSONException {
		JSONArray goods = ja();
		for (JSONObject g : bought(st, o.getLong("id"), buyer)) {
			goods.put(pick(g, "id", "name", "type", "barcode", "cerDay", "cer", "unitBase").put("norm", g.opt("norms")));
		}
		JSONArray factories = ja();
		for (long f : ApiOrg.longs(o.optJSONArray("factories"))) {
			factories.put(item(st, st.byId("suppliers", f), buyer));
		}
		return pick(o, "id", "name", "tel", "dpmNo", "addr", "ctg").put("type", o.optInt("st"))
				.put("cers", ApiCer.cers(st, 1, o.getLong("id"))).put("contracts", ApiCer.cers(st, 2, o.getLong("id")))
				.put("goodsesSelf", goods).put("goodsesFactory", factories);
	}

	/** The goods of a supplier that the buyer bought. */
	private static List<JSONObject> bought(State st, long sid, long buyer) throws JSONException {
		return st.where("goods", g -> {
			JSONArray buys = g.optJSONArray("buys");
			for (int i = 0; g.optLong("sid") == sid && buys != null && i < buys.length(); i++) {
				if (buys.optJSONArray(i).optLong(0) == buyer) {
					return true;
				}
			}
			return false;
		});
	}

	/** The orders of a section (see SECTIONS) of the shop, or of every shop under the org, by id. */
	private static List<JSONObject> orders(State st, long sid, int section) throws JSONException {
		Set<Long> shops = ApiOrg.shopsUnder(st, sid);
		List<JSONObject> rs = st.where("orders", o -> shops.contains(o.optLong("sid")) && section(o) == section);
		rs.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
		return rs;
	}

	/** Refunding or cancelled orders are cancel, cash ones offline, card ones card, other paid ones paid. */
	private static int section(JSONObject o) {
		int status = o.optInt("status");
		int payMethod = o.optInt("payMethod");
		return status == 90 || status == 91 ? 3 : payMethod == 1 ? 1 : payMethod == 64 ? 2
				: o.optInt("payStatus") == 8 ? 0 : -1;
	}
}
