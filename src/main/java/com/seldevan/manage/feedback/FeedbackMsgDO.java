/*
 * One message in a feedback thread, built either from server JSON or locally for a text or picture
 * message sent by the current user.
 */
package com.seldevan.manage.feedback;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.cons.MsgType;
import com.seldevan.manage.app.MainDO;

import org.json.JSONObject;

public final class FeedbackMsgDO implements MsgType {
	private long id;
	private long uid;
	private String msg;
	private String[] pics;
	private byte type;
	private long time;
	private boolean isRead;

	private String name;
	private byte notice;
	private boolean[] unsend;

	FeedbackMsgDO(JSONObject joItem) {
		id = BbgJSONUtil.getLong(joItem, "id", 0);
		uid = BbgJSONUtil.getLong(joItem, "uid", 0);
		type = (byte) BbgJSONUtil.getInt(joItem, "type", 0);
		// Type 0 keeps the text. Type 1 splits the "msg" value on commas into pics, with all
		// unsend flags false. Any other type, such as 32, leaves both msg and pics null.
		switch (type) {
		case 0:
			msg = BbgJSONUtil.getString(joItem, "msg");
			break;
		case 1:
			pics = BbgJSONUtil.getString(joItem, "msg").split(",");
			unsend = new boolean[pics.length];
			break;
		}
		isRead = BbgJSONUtil.getBoolean(joItem, "isRead", false);
		time = BbgJSONUtil.getLong(joItem, "time", 0);
		name = BbgJSONUtil.getString(joItem, "name");
		notice = (byte) BbgJSONUtil.getInt(joItem, "notice", 0);
	}

	/**
	 * Local message: the sender is the logged-in uid, the time is now, and name stays null.
	 */
	FeedbackMsgDO(long id, String msg, byte type) {
		this.id = id;
		this.uid = MainDO.getIns().getUid();
		this.msg = msg;
		this.type = type;
		time = System.currentTimeMillis();
	}

	/** @param pics 仅有一张图片时也传入一维数组 */
	FeedbackMsgDO(String[] pics) {
		this.uid = MainDO.getIns().getUid();
		this.pics = pics;
		type = 1;
		time = System.currentTimeMillis();
		// Every picture starts flagged as unsent, and id stays 0 until setId is called.
		unsend = new boolean[pics.length];
		int len = pics.length;
		for (int i = 0; i < len; i++) {
			unsend[i] = true;
		}
	}

	final long getId() {
		return id;
	}

	final void setId(long id) {
		this.id = id;
	}

	long getUid() {
		return uid;
	}

	String getMsg() {
		return msg;
	}

	final String[] getPics() {
		return pics;
	}

	byte getType() {
		return type;
	}

	long getTime() {
		return time;
	}

	final boolean isRead() {
		return isRead;
	}

	final String getName() {
		return name;
	}

	final byte getNotice() {
		return notice;
	}

	/**
	 * Sets notice to 1, the only value this class writes besides what the JSON gave.
	 */
	final void setWxNoticed() {
		notice = 1;
	}

	final boolean[] getUnsend() {
		return unsend;
	}

	final void setUnsend(boolean[] unsend) {
		this.unsend = unsend;
	}
}
