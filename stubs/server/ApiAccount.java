/*
 * Stand-in server (see StandInServer): sign-in, the account's own settings, and what the home screen asks for on
 * arrival (messages, the feedback count, the feedback QR code, the app versions).
 */
package server;

import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

final class ApiAccount {
	private ApiAccount() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// passwd is the MD5 of the password (32 lower-case hex digits). The account's place in an org (a worker
		// whose orgType is not 1) gives the signed-in main org.
		s.route("org/login", r -> {
			List<JSONObject> users = st.where("users", u -> u.optString("account").equals(r.s("account")));
			if (users.isEmpty() || !md5(users.get(0).optString("passwd")).equals(r.s("passwd"))) {
				throw new StandInServer.Fail(1, "账号或密码错误");
			}
			JSONObject user = users.get(0);
			List<JSONObject> ws = st.where("workers", w -> w.optLong("uid") == user.optLong("id")
					&& w.optInt("orgType") != 1 && w.optInt("status") != 5);
			if (ws.isEmpty()) {
				throw new StandInServer.Fail(2, "该账号不是机构员工，不能登录");
			}
			JSONObject w = ws.get(0);
			JSONObject org = st.byId("orgs", w.optLong("fk"));
			JSONObject data = jo("id", org.getLong("id"), "name", org.getString("name"), "type", org.optInt("type"),
					"wid", w.getLong("id"), "uid", user.getLong("id"), "udid", w.optLong("udid"), "job", w.optInt("job"),
					"perm", w.optInt("perm"), "tel", user.optString("tel"), "uname", user.optString("name"),
					"firstPage", String.valueOf(w.optInt("firstPage")));
			// An org without its own money or feedback config takes its parent's.
			for (JSONObject o = org; o != null; o = st.byId("orgs", o.optLong("fid"))) {
				for (String k : new String[]{"money", "feedback"}) {
					if (!data.has(k) && o.has(k)) {
						data.put(k, o.get(k));
					}
				}
			}
			return data;
		});

		s.route("user/setFirstPage", r -> {
			JSONObject w = st.byId("workers", r.l("id"));
			if (w == null) {
				throw new StandInServer.Fail(1, "员工不存在");
			}
			w.put("firstPage", r.i("firstPage"));
			return null;
		});

		// One row per message of the org; cont and resp are the feedback's text and its latest reply as JSON text.
		s.route("msg/get_all", r -> {
			long fk = r.l("fk");
			int type = r.i("type", -1);
			JSONArray rs = ja();
			for (JSONObject m : st.where("msgs", m -> m.optLong("fk") == fk && (type == -1 || m.optInt("type") == type))) {
				JSONObject fb = st.byId("feedbacks", m.optLong("contId"));
				if (fb == null) {
					continue;
				}
				JSONObject cont = pick(fb, "uid", "cont", "orgs", "pics", "type", "time");
				Object resp = fb.isNull("msg") ? JSONObject.NULL
						: jo("msg", fb.get("msg"), "time", fb.optLong("timeResp"), "name", fb.opt("resper")).toString();
				rs.put(jo("id", m.getLong("id"), "type", m.optInt("type"), "contId", fb.getLong("id"),
						"cont", cont.toString(), "resp", resp, "time", fb.optLong("timeResp")));
			}
			return rs;
		});

		// Feedback of the config fcid, or only of the org id and the orgs under it, within the time span.
		s.route("feedback/statSelf", r -> {
			long root = r.has("id") ? r.l("id") : r.l("fcid");
			long begin = r.l("timeBegin", 0L), end = r.l("timeEnd", 0L);
			int total = st.where("feedbacks", f -> ApiOrg.isUnder(st, f.optLong("fk"), root)
					&& f.optLong("time") >= begin && (end == 0 || f.optLong("time") <= end)).size();
			return jo("total", total);
		});

		// The org's code for a QR type; an org without one gets a new code (not yet bound to WeChat).
		s.route("qrcode/getQrcode", r -> {
			long fk = r.l("fk");
			String type = r.s("type");
			List<JSONObject> qs = st.where("qrcodes", q -> q.optLong("fk") == fk && q.optString("type").equals(type));
			if (qs.isEmpty()) {
				JSONObject q = jo("fk", fk, "type", type, "code", type + fk);
				st.add("qrcodes", q);
				qs.add(q);
			}
			return pick(qs.get(0), "code", "fileWx");
		});

		// The newest version for a device (51 this app, 50 the mall app): server is its version code (this app)
		// or tag (the mall app). The apk is served at /f/software/<app>-<apkPre>-<server>.apk (apks.file).
		s.route("business/get_apk_version", r -> {
			int device = r.i("device");
			List<JSONObject> apks = st.where("apks", a -> a.optInt("device") == device);
			if (apks.isEmpty()) {
				throw new StandInServer.Fail(1, "没有该设备的版本");
			}
			return pick(apks.get(apks.size() - 1), "server");
		});
	}

	/** The MD5 of a password as the app sends it: 32 lower-case hex digits. */
	static String md5(String passwd) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(passwd.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
