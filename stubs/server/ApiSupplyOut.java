/*
 * Stand-in server (see StandInServer): Outside supply. The department's sellers, a shop's sellers,
 * their goods, the goods' detail and their certificates are answered in ApiOrg and ApiCer; here the check of the
 * sellers and the shops a seller supplies.
 */
package server;

import static server.StandInServer.ids;
import static server.StandInServer.ja;
import static server.StandInServer.jo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiSupplyOut {
	private ApiSupplyOut() {
	}

	/** The groups of the check, by seller type: ws 8 (and any other), chains 10, factories 11, workshops 12. */
	private static final String[] GROUPS = {"ws", "chains", "factories", "workshops"};

	static void register(StandInServer s) {
		State st = s.st;

		// For the sellers of each group sent: their category mask, their certificates in force (end 0 = no
		// expiry), the number of their factories (ws and chains), and of their goods on shelf (status 0) and of
		// those lacking an inspection report of the last year.
		s.route("org/checkSupplier", r -> {
			int today = State.day(0);
			JSONObject ctg = new JSONObject(), factory = new JSONObject(), inspection = new JSONObject(),
					goodsNum = new JSONObject();
			JSONArray cers = ja();
			for (String group : GROUPS) {
				for (long id : ids(r.s(group))) {
					JSONObject o = st.byId("suppliers", id);
					if (o == null) {
						continue;
					}
					put(ctg, group, id, o.optInt("ctg"));
					if (group.equals("ws") || group.equals("chains")) {
						put(factory, group, id, ApiOrg.longs(o.optJSONArray("factories")).size());
					}
					int goods = 0, lack = 0;
					for (JSONObject g : st.where("goods", g -> g.optLong("sid") == id && g.optInt("status") == 0)) {
						goods++;
						if (g.isNull("cerDay") || g.getInt("cerDay") + 10000 < today) {
							lack++;
						}
					}
					put(goodsNum, group, id, goods);
					put(inspection, group, id, lack);
					for (JSONObject c : st.where("cers", c -> c.optInt("kind") == 1 && c.optLong("fk") == id
							&& (c.optInt("end") <= 0 || c.optInt("end") >= today))) {
						cers.put(ja().put(id).put(c.optInt("type")));
					}
				}
			}
			return jo("ctg", ctg, "cers", cers, "factory", factory, "inspection", inspection, "goodsNum", goodsNum);
		});

		// The shops a seller supplies: [[shop id, host id of the shop]].
		s.route("org/getCoopBs", r -> {
			JSONObject o = st.byId("suppliers", r.l("id"));
			if (o == null) {
				throw new StandInServer.Fail(1, "供货商不存在");
			}
			JSONArray rs = ja();
			for (long sid : ApiOrg.longs(o.optJSONArray("sids"))) {
				JSONObject shop = ApiOrg.org(st, sid);
				rs.put(ja().put(sid).put(shop == null ? 0 : shop.optInt("host")));
			}
			return rs;
		});
	}

	/** Adds [id, value] to the group's list. */
	private static void put(JSONObject rs, String group, long id, int value) throws JSONException {
		if (!rs.has(group)) {
			rs.put(group, ja());
		}
		rs.getJSONArray(group).put(ja().put(id).put(value));
	}
}
