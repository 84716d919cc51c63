/*
 * Holds one worker record read from a JSON object once in the constructor, with no setters
 * afterwards. The numeric fields fall back to 0 when a key is missing.
 */
package com.seldevan.shop;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

public final class RpItemWorker {
	private long id;
	private long uid;
	private String name;
	private String tel;
	private int job;
	private int status;
	private int mark;
	
	public RpItemWorker(JSONObject jo){
		id = BbgJSONUtil.getLong(jo, "id", 0);
		uid = BbgJSONUtil.getLong(jo, "uid", 0);
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
		job = BbgJSONUtil.getInt(jo, "job", 0);
		status = BbgJSONUtil.getInt(jo, "status", 0);
		mark = BbgJSONUtil.getInt(jo, "mark", 0);
	}

	/**
	 * The id and uid getters return the stored long boxed as Long, so callers never receive null
	 * from them.
	 */
	public Long getId() {
		return id;
	}

	public Long getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public int getJob() {
		return job;
	}

	public int getStatus() {
		return status;
	}

	public int getMark() {
		return mark;
	}
}
