/*
 * Stand-in server (see StandInServer): Rooms, tenants and staff.
 * rooms: an org's rooms (fk the org that lets them, fid the room they lie in, 0 at the top; b the tenant org, 0 when
 * vacant, with the rent type: 1 shop, 2 third company, 3 child org). A new account gets the password PASSWD, and so
 * does an account whose password is reset.
 */
package server;

import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class ApiRoom {
	static final String PASSWD = "123456";

	private ApiRoom() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		s.route("org/getRoomList", r -> rooms(st, r.l("id"), 0));

		// The tenant of a room the org lets: its tel, the time it rented the room and its head (wid, account, cap).
		s.route("org/getRoomDetail", r -> {
			JSONObject room = st.byId("rooms", r.l("drid"));
			JSONObject o = room == null || room.optLong("fk") != r.l("id") ? null : ApiOrg.org(st, room.optLong("b"));
			if (o == null) {
				throw new StandInServer.Fail(1, "房间未出租");
			}
			JSONObject data = jo("tel", o.optString("tel"), "time", room.optLong("time"));
			JSONObject w = ApiOrg.cap(st, o);
			if (w != null) {
				JSONObject u = st.byId("users", w.optLong("uid"));
				data.put("wid", w.getLong("id")).put("account", u.optString("account")).put("cap", u.optString("name"));
			}
			return data;
		});

		s.route("org/addRoom", r -> {
			JSONObject f = room(st, r.l("fid"));
			return st.add("rooms", jo("fk", f.getLong("fk"), "fid", f.getLong("id"), "name", r.s("name"),
					"descr", r.has("descr") ? r.s("descr") : null, "num", 0, "b", 0, "editor", r.l("editor", 0L)));
		});

		s.route("org/setRoom", r -> {
			room(st, r.l("id")).put("name", r.s("name"));
			return null;
		});

		// opt -1 ends the tenancy; 1 rents to a new tenant (account, uname, dname, tel, stype), made an org of its
		// own with the account as its head; 2 moves the tenant b here from its other rooms of the org a; 3 adds
		// this room to b's.
		s.route("org/rentRoom", r -> {
			JSONObject room = room(st, r.l("id"));
			int opt = r.i("opt");
			if (opt == -1) {
				room.put("b", 0).remove("type");
				return null;
			}
			long a = r.l("a");
			int type = r.i("type");
			long b = opt == 1 ? newTenant(st, r, a, type) : r.l("b");
			if (ApiOrg.org(st, b) == null) {
				throw new StandInServer.Fail(1, "租户不存在");
			}
			if (opt == 2) {
				for (JSONObject o : st.where("rooms", o -> o.optLong("fk") == a && o.optLong("b") == b)) {
					o.put("b", 0).remove("type");
				}
			}
			room.put("b", b).put("type", type).put("time", System.currentTimeMillis()).put("editor", r.l("editor", 0L));
			return opt == 1 ? jo("id", b) : null;
		});

		// 680 no such account; 663 an account in no org; 664 in the org fk; 665 in another org (the first).
		s.route("org/searchAccount", r -> {
			long fk = r.l("fk");
			List<JSONObject> us = st.where("users", u -> u.optString("account").equals(r.s("account")));
			if (us.isEmpty()) {
				throw new StandInServer.Fail(680, "账号不存在");
			}
			JSONObject u = us.get(0);
			List<JSONObject> ws = st.where("workers", w -> w.optLong("uid") == u.optLong("id") && w.optInt("status") != 5);
			if (ws.isEmpty()) {
				throw new StandInServer.Fail(663, "账号未加入任何单位", pick(u, "name", "tel").put("uid", u.getLong("id")));
			}
			JSONObject w = ws.stream().filter(x -> x.optLong("fk") == fk).findFirst().orElse(ws.get(0));
			String fkName = ApiOrg.org(st, w.optLong("fk")).optString("name");
			JSONObject data = pick(w, "id", "uid", "job", "mark", "fk").put("name", u.optString("name"))
					.put("tel", u.optString("tel")).put("fkName", fkName);
			if (w.optLong("fk") == fk) {
				throw new StandInServer.Fail(664, "该账号已是本单位员工", data);
			}
			throw new StandInServer.Fail(665, "该账号已是“" + fkName + "”的" + (w.optInt("job") == 0 ? "负责人" : "员工"), data);
		});

		// oldPasswd is the MD5 of the password, as org/login takes it.
		s.route("user/check_passwd", r -> {
			JSONObject u = st.byId("users", r.l("uid"));
			if (u == null || !ApiAccount.md5(u.optString("passwd")).equals(r.s("oldPasswd"))) {
				throw new StandInServer.Fail(1, "密码错误");
			}
			return null;
		});

		s.route("org/setWorkerStatus", r -> {
			worker(st, r.l("id")).put("status", r.i("status"));
			return null;
		});

		// An account in no org joins by uid; otherwise a new account is made from account, name and tel.
		s.route("org/addWorker", r -> {
			long fk = r.l("fk");
			long uid = r.l("uid", 0L);
			if (uid == 0) {
				uid = newUser(st, r.s("account"), r.s("name"), r.s("tel"));
			} else if (st.byId("users", uid) == null) {
				throw new StandInServer.Fail(1, "账号不存在");
			}
			long u = uid;
			if (!st.where("workers", w -> w.optLong("uid") == u && w.optLong("fk") == fk && w.optInt("status") != 5).isEmpty()) {
				throw new StandInServer.Fail(1, "该账号已是本单位员工");
			}
			int mark = nextMark(st, fk);
			long id = st.add("workers", jo("uid", uid, "fk", fk, "orgType", r.i("orgType", 0), "job", r.i("job"), "perm", 0,
					"mark", mark, "status", 1));
			return jo("id", id, "uid", uid, "mark", mark);
		});

		s.route("org/getWorker", r -> {
			JSONObject w = worker(st, r.l("id"));
			return jo("account", st.byId("users", w.optLong("uid")).optString("account"), "perm", w.optInt("perm"));
		});

		s.route("org/setWorker", r -> {
			worker(st, r.l("id")).put("job", r.i("job")).put("perm", r.i("perm"));
			return null;
		});

		s.route("org/resetPasswd", r -> {
			st.byId("users", worker(st, r.l("id")).optLong("uid")).put("passwd", PASSWD);
			return null;
		});
	}

	/** The rooms of the org fk in the room fid (0: its top rooms), each with its own; a let room is let whole. */
	private static JSONArray rooms(State st, long fk, long fid) throws JSONException {
		JSONArray rs = ja();
		for (JSONObject o : st.where("rooms", o -> o.optLong("fk") == fk && o.optLong("fid") == fid)) {
			JSONObject e = pick(o, "id", "name", "descr", "num");
			JSONObject t = ApiOrg.org(st, o.optLong("b"));
			if (t != null) {
				e.put("b", t.getLong("id")).put("type", o.optInt("type")).put("org", t.optString("name"))
						.put("tel", t.optString("tel")).put("time", o.optLong("time")).put("editor", o.optLong("editor"));
			} else {
				e.put("rooms", rooms(st, fk, o.getLong("id")));
			}
			rs.put(e);
		}
		return rs;
	}

	private static JSONObject room(State st, long id) throws Exception {
		JSONObject o = st.byId("rooms", id);
		if (o == null) {
			throw new StandInServer.Fail(1, "房间不存在");
		}
		return o;
	}

	private static JSONObject worker(State st, long id) throws Exception {
		JSONObject o = st.byId("workers", id);
		if (o == null) {
			throw new StandInServer.Fail(1, "员工不存在");
		}
		return o;
	}

	/**
	 * The org of a new tenant, headed by the account (made when it does not exist): a shop or a child org under the
	 * org a, a third company on its own.
	 */
	private static long newTenant(State st, StandInServer.Req r, long a, int type) throws Exception {
		List<JSONObject> us = st.where("users", u -> u.optString("account").equals(r.s("account")));
		long uid = us.isEmpty() ? newUser(st, r.s("account"), r.s("uname"), r.s("tel")) : us.get(0).getLong("id");
		JSONObject org = jo("fid", type == 2 ? 0 : a, "type", type == 1 ? 1 : 0, "name", r.s("dname"), "tel", r.s("tel"),
				"time", System.currentTimeMillis());
		if (type == 1) {
			org.put("st", r.i("stype", 1));
		}
		long did = st.add("orgs", org);
		st.add("workers", jo("uid", uid, "fk", did, "orgType", type == 1 ? 1 : 0, "job", 0, "perm", type == 1 ? 0 : 6,
				"mark", 1, "status", 1));
		return did;
	}

	private static long newUser(State st, String account, String name, String tel) throws Exception {
		if (account == null || account.isEmpty() || !st.where("users", u -> u.optString("account").equals(account)).isEmpty()) {
			throw new StandInServer.Fail(1, "账号已存在");
		}
		return st.add("users", jo("account", account, "passwd", PASSWD, "name", name, "tel", tel));
	}

	/** The next worker number of the org. */
	private static int nextMark(State st, long fk) throws JSONException {
		int mark = 0;
		for (JSONObject w : st.where("workers", w -> w.optLong("fk") == fk)) {
			mark = Math.max(mark, w.optInt("mark"));
		}
		return mark + 1;
	}
}
