/*
 * Stand-in server (see StandInServer): Buyer feedback. feedbacks: a buyer's (uid) feedback on a
 * shop (fk) under the feedback config fcid (the org whose config it is), type 0 suggest / 1 praise / 2 complain,
 * with the summary of its latest reply (msg, resper: the staff member who sent it or null for the buyer,
 * timeResp); feedbackMsgs: the conversation after it (fid the feedback, uid the sender, type 0 text / 1 pictures,
 * msg "n1,n2" / 32 "call me", isRead by the other side, notice 1 when the buyer was told over WeChat); buyers: the
 * buyers' names and phones (wx false: not reachable over WeChat); feedbackLinks: an org's feedback entry (its id is
 * the lid of the link and QR code).
 */
package server;

import static server.StandInServer.ids;
import static server.StandInServer.ja;
import static server.StandInServer.jo;
import static server.StandInServer.pick;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

final class ApiFeedback {
	/** The summaries the app shows for a picture and a "call me" reply (its msg_pic and msg_tel). */
	private static final String MSG_PIC = "[图片]", MSG_TEL = "[请求电话联系]";

	private ApiFeedback() {
	}

	static void register(StandInServer s) {
		State st = s.st;

		// One month (month = (year - 2000) * 100 + zero-based month) of the feedback of the config fk (isTopFk),
		// or of the orgs under fk.
		s.route("feedback/getListDpm", r -> {
			long fk = r.l("fk");
			int month = r.i("month");
			boolean top = "true".equals(r.s("isTopFk"));
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(2000 + month / 100, month % 100, 1);
			long begin = c.getTimeInMillis();
			c.add(Calendar.MONTH, 1);
			long end = c.getTimeInMillis();
			JSONArray rs = ja();
			for (JSONObject f : st.where("feedbacks", f -> (top ? f.optLong("fcid") == fk
					: ApiOrg.isUnder(st, f.optLong("fk"), fk)) && f.optLong("time") >= begin && f.optLong("time") < end)) {
				rs.put(pick(f, "id", "uid", "cont", "orgs", "pics", "type", "time", "timeResp", "resper", "msg", "status"));
			}
			return rs;
		});

		// The org's own entry (lid, null when it has none) and the entries of the orgs under it.
		s.route("feedback/getLinks", r -> {
			long id = r.l("id");
			JSONObject link = link(st, id);
			return jo("lid", link == null ? null : link.getLong("id"), "dpms", links(st, id));
		});

		// The buyer's name and phone and the conversation, oldest first; name is the staff sender's (null for the
		// buyer).
		s.route("feedback/getDetail", r -> {
			JSONObject f = feedback(st, r.l("id"));
			JSONObject buyer = st.byId("buyers", f.optLong("uid"));
			JSONArray msgs = ja();
			for (JSONObject m : thread(st, f.getLong("id"))) {
				JSONObject u = st.byId("users", m.optLong("uid"));
				msgs.put(pick(m, "id", "uid", "type", "msg", "isRead", "time", "notice")
						.put("name", u == null ? JSONObject.NULL : u.get("name")));
			}
			return jo("name", buyer == null ? null : buyer.opt("name"), "tel", buyer == null ? null : buyer.opt("tel"),
					"msgs", msgs);
		});

		// A staff reply (fk the feedback): its new id. A buyer reachable over WeChat (wx, unless false) is told at
		// once (notice 1); any other gets notice 0.
		s.route("feedback/resp", r -> {
			JSONObject f = feedback(st, r.l("fk"));
			int type = r.i("type");
			if (type != 32 && !r.has("msg")) {
				throw new StandInServer.Fail(1, "内容不能为空");
			}
			JSONObject buyer = st.byId("buyers", f.optLong("uid"));
			long id = st.add("feedbackMsgs", jo("fid", f.getLong("id"), "uid", r.l("uid"), "type", type,
					"msg", type == 32 ? null : r.s("msg"), "isRead", false, "time", System.currentTimeMillis(),
					"notice", buyer != null && buyer.optBoolean("wx", true) ? 1 : 0));
			summary(st, f);
			return id;
		});

		// Only the sender's own reply, while the buyer has not read it.
		s.route("feedback/del", r -> {
			long id = r.l("id");
			JSONObject m = st.byId("feedbackMsgs", id);
			if (m == null) {
				throw new StandInServer.Fail(1, "回复不存在");
			}
			if (m.optLong("uid") != r.l("uid")) {
				throw new StandInServer.Fail(1, "只能删除自己的回复");
			}
			if (m.optBoolean("isRead")) {
				throw new StandInServer.Fail(1, "对方已读，不能删除");
			}
			st.remove("feedbackMsgs", o -> o.optLong("id") == id);
			summary(st, feedback(st, m.getLong("fid")));
			return null;
		});

		// The pictures of a reply (file parts, no fields), each served as fb/b/<name> and fb/s/<name>. Not the
		// envelope's success: code 40 with the new names in file order.
		s.route("bbg/business/uploadPicFeedback", r -> {
			if (r.fileParts.isEmpty()) {
				throw new StandInServer.Fail(1, "没有图片");
			}
			for (byte[] b : r.fileParts) {
				if (ImageIO.read(new ByteArrayInputStream(b)) == null) {
					throw new StandInServer.Fail(1, "不是图片");
				}
			}
			List<String> names = new ArrayList<>();
			String pre = "fr" + Long.toString(System.currentTimeMillis(), 36);
			for (byte[] b : r.fileParts) {
				String name = pre + names.size() + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
				s.files.put("fb/b/" + name, b);
				s.files.put("fb/s/" + name, b);
				names.add(name);
			}
			return new StandInServer.Raw(jo("code", 40, "msg", "", "data", String.join(",", names)).toString());
		});

		// Counts by type of the config fcid's feedback within the span, each counting the orgs under it: the node
		// id's own ([[count, type]], when needSelf) and each child's of ids ([[count, type, childId]]).
		s.route("feedback/statChild", r -> {
			long fcid = r.l("fcid");
			long begin = r.l("timeBegin", 0L), end = r.l("timeEnd", 0L);
			JSONObject data = new JSONObject();
			if ("true".equals(r.s("needSelf"))) {
				int[] n = counts(st, fcid, r.l("id", fcid), begin, end);
				data.put("my", ja().put(ja().put(n[0]).put(0)).put(ja().put(n[1]).put(1)).put(ja().put(n[2]).put(2)));
			}
			JSONArray children = ja();
			for (long c : ids(r.s("ids"))) {
				int[] n = counts(st, fcid, c, begin, end);
				for (int type = 0; type < 3; type++) {
					children.put(ja().put(n[type]).put(type).put(c));
				}
			}
			return data.put("children", children);
		});
	}

	private static JSONObject feedback(State st, long id) throws Exception {
		JSONObject f = st.byId("feedbacks", id);
		if (f == null) {
			throw new StandInServer.Fail(1, "反馈不存在");
		}
		return f;
	}

	private static List<JSONObject> thread(State st, long fid) throws JSONException {
		List<JSONObject> rs = st.where("feedbackMsgs", m -> m.optLong("fid") == fid);
		rs.sort(Comparator.comparingLong(m -> m.optLong("time")));
		return rs;
	}

	/** The feedback's summary from the last message of its conversation (none: no reply). */
	private static void summary(State st, JSONObject f) throws JSONException {
		List<JSONObject> msgs = thread(st, f.getLong("id"));
		if (msgs.isEmpty()) {
			f.put("msg", JSONObject.NULL).put("resper", JSONObject.NULL).put("timeResp", 0);
			return;
		}
		JSONObject m = msgs.get(msgs.size() - 1);
		JSONObject u = st.byId("users", m.optLong("uid"));
		int type = m.optInt("type");
		f.put("msg", type == 1 ? MSG_PIC : type == 32 ? MSG_TEL : m.opt("msg"))
				.put("resper", u == null ? JSONObject.NULL : u.get("name")).put("timeResp", m.optLong("time"));
	}

	private static JSONObject link(State st, long org) throws JSONException {
		List<JSONObject> ls = st.where("feedbackLinks", l -> l.optLong("fk") == org);
		return ls.isEmpty() ? null : ls.get(0);
	}

	/** The entries of the orgs right under org, each with the entries under it (dpms) when there are any. */
	private static JSONArray links(State st, long org) throws JSONException {
		JSONArray rs = ja();
		for (JSONObject o : st.where("orgs", o -> o.optLong("fid") == org)) {
			JSONObject link = link(st, o.getLong("id"));
			if (link != null) {
				JSONObject item = jo("lid", link.getLong("id"), "name", o.getString("name"));
				JSONArray dpms = links(st, o.getLong("id"));
				if (dpms.length() > 0) {
					item.put("dpms", dpms);
				}
				rs.put(item);
			}
		}
		return rs;
	}

	/** Suggest, praise and complain counts of the config fcid's feedback on the orgs under org in the span. */
	private static int[] counts(State st, long fcid, long org, long begin, long end) throws JSONException {
		int[] n = new int[3];
		for (JSONObject f : st.where("feedbacks", f -> f.optLong("fcid") == fcid && ApiOrg.isUnder(st, f.optLong("fk"), org)
				&& f.optLong("time") >= begin && (end == 0 || f.optLong("time") <= end))) {
			n[f.optInt("type")]++;
		}
		return n;
	}
}
