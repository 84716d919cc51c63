/*
 * Represents one feedback entry in a manager's list. It is built either from a flat list item via
 * parseOfItem, or from an id, the item JSON and a separate reply JSON text via the public
 * constructor. Detail data (name, phone, message thread) arrives later through setDetail.
 * updateMsgAfterDelLastMsg and combineFeedback then derive or copy the latest reply summary (msg,
 * respWorker, timeResp), which the list row shows and compareToForMsgList sorts on.
 */
package com.seldevan.manage.feedback;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.common.util.RsOrderLong;
import com.seldevan.cons.MsgType;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackDO implements MsgType, RsOrderLong.IdRs {
	/**
	 * Type codes 0 to 2 are matched by the stat parser and by the list row's badge.
	 */
	public static final byte FEEDBACK_TYPE_COMPLAIN = 2;
	static final byte FEEDBACK_TYPE_SUGGEST = 0;
	static final byte FEEDBACK_TYPE_PRAISE = 1;

	/**
	 * The public constructor leaves status at 0; only parseOfItem and setStatus set it.
	 */
	public static final byte FEEDBACK_STATUS_SAW = 1;
	public static final byte FEEDBACK_STATUS_SETTLED = 2;

	private long id;
	private long uid;
	private String name;
	private String tel;
	private String cont;
	private String orgs;
	private String[] pics;
	private String msg;
	private byte type;
	private byte status;
	private long time;
	private String respWorker;
	private long timeResp;

	private List<FeedbackMsgDO> msgs;

	/**
	 * Shared by both construction paths. pics stays null when the key is absent; otherwise it is
	 * split on commas, so "a.jpg,b.jpg" gives two entries.
	 */
	private FeedbackDO(JSONObject joItem) {
		uid = BbgJSONUtil.getLong(joItem, "uid", 0);
		cont = BbgJSONUtil.getString(joItem, "cont");
		orgs = BbgJSONUtil.getString(joItem, "orgs");
		String picsTmp = BbgJSONUtil.getString(joItem, "pics");
		if (picsTmp != null) {
			pics = picsTmp.split(",");
		}
		type = (byte) BbgJSONUtil.getInt(joItem, "type", 0);
		time = BbgJSONUtil.getLong(joItem, "time", 0);
	}

	public FeedbackDO(long id, JSONObject joItem, String joRespText,
			long timeResp) {
		this(joItem);
		this.id = id;
		if (joRespText != null) {
			try {
				JSONObject joResp = new JSONObject(joRespText);
				msg = BbgJSONUtil.getString(joResp, "msg");
				// A nonzero timeResp from the caller wins. A value of 0 falls back to the reply's
				// own "time" field, which itself defaults to 0. Malformed reply text is logged and
				// leaves the reply fields unset.
				this.timeResp = timeResp == 0 ? BbgJSONUtil.getLong(joResp,
						"time", 0) : timeResp;
				respWorker = BbgJSONUtil.getString(joResp, "name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a flat item whose reply fields sit under "timeResp", "resper" and "msg" rather than in
	 * a nested reply text.
	 */
	public static FeedbackDO parseOfItem(JSONObject joItem) {
		FeedbackDO ins = new FeedbackDO(joItem);
		ins.id = BbgJSONUtil.getLong(joItem, "id", 0);
		ins.timeResp = BbgJSONUtil.getLong(joItem, "timeResp", 0);
		ins.respWorker = BbgJSONUtil.getString(joItem, "resper");
		ins.msg = BbgJSONUtil.getString(joItem, "msg");
		ins.status = (byte) BbgJSONUtil.getInt(joItem, "status", 0);
		return ins;
	}

	@Override
	public long id() {
		return id;
	}

	public long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	final String getOrgs() {
		return orgs;
	}

	public String[] getPics() {
		return pics;
	}

	public String getMsg() {
		return msg;
	}

	public final String getRespWorker() {
		return respWorker;
	}

	/**
	 * Records a reply sent from this device: the sender becomes the logged-in user's name and the
	 * reply time becomes now.
	 */
	void setMsg(String msg) {
		this.msg = msg;
		this.respWorker = MainDO.getIns().getMyName();
		this.timeResp = System.currentTimeMillis();
	}

	/**
	 * Needs msgs from setDetail. An empty list clears the reply. Type 1 shows the picture label
	 * and type 32 the phone label. respWorker becomes the last message's sender, none when that is
	 * the feedback's own uid.
	 */
	void updateMsgAfterDelLastMsg() {
		if (msgs.isEmpty()) {
			msg = null;
			respWorker = null;
			return;
		}
		FeedbackMsgDO msgDO = msgs.get(msgs.size() - 1);
		switch (msgDO.getType()) {
		case 0:
			msg = msgDO.getMsg();
			break;
		case 1:
			msg = MyUtils.getString(R.string.msg_pic);
			break;
		case 32:
			msg = MyUtils.getString(R.string.msg_tel);
			break;
		default:
			msg = msgDO.getMsg();
			break;
		}
		respWorker = msgDO.getUid() != uid ? msgDO.getName() : null;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	long getTimeResp() {
		return timeResp;
	}

	public long getTime() {
		return time;
	}

	List<FeedbackMsgDO> getMsgs() {
		return msgs;
	}

	/**
	 * Replaces msgs on each call. The "msgs" array is required, since its length is read without a
	 * check.
	 */
	void setDetail(JSONObject jo) {
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
		JSONArray ja = BbgJSONUtil.getJSONArray(jo, "msgs");
		int len = ja.length();
		msgs = new ArrayList<FeedbackMsgDO>(len);
		for (int i = 0; i < len; i++) {
			msgs.add(new FeedbackMsgDO(BbgJSONUtil.getJSONObjectAt(ja, i)));
		}
	}

	/**
	 * Takes the other object's message list itself, not a copy, so later changes to either list
	 * are seen by both. id, content, type and status stay as they were.
	 */
	void combineFeedback(FeedbackDO target) {
		msgs = target.msgs;
		this.time = target.time;
		this.timeResp = target.timeResp;
		this.msg = target.msg;
		this.respWorker = target.respWorker;
	}

	/**
	 * Ascending order: first items with msg and respWorker, then items with msg only, both by
	 * timeResp. Items without msg come last, by id. Ties by id never return 0.
	 */
	public int compareToForMsgList(FeedbackDO o) {
		if (msg == null) {
			if (o.msg == null) {
				if (id > o.id) {
					return 1;
				} else {
					return -1;
				}
			} else {
				return 1;
			}
		} else {
			if (o.msg == null) {
				return -1;
			} else {
				// Example with msg set on both: an item with a null respWorker and timeResp 9
				// sorts after one with a respWorker and timeResp 5, because the respWorker test
				// comes before time.
				if (respWorker == null) {
					if (o.respWorker == null) {
						if (timeResp > o.timeResp) {
							return 1;
						} else if (timeResp < o.timeResp) {
							return -1;
						} else {
							return 0;
						}
					} else {
						return 1;
					}
				} else {
					if (o.respWorker == null) {
						return -1;
					} else {
						if (timeResp > o.timeResp) {
							return 1;
						} else if (timeResp < o.timeResp) {
							return -1;
						} else {
							return 0;
						}
					}
				}
			}
		}
	}
}
