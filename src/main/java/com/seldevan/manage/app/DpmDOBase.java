/*
 * Abstract base for organization entries that holds an id, a name and a phone number, with
 * subclasses supplying getType. The JSON constructor reads "id" (0 when absent), "name" and "tel",
 * and toString returns the name.
 */
package com.seldevan.manage.app;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

public abstract class DpmDOBase {
	private long id;
	private String name;
	private String tel;

	protected DpmDOBase(long id) {
		this.id = id;
	}

	protected DpmDOBase(long id, String name) {
		this(id);
		this.name = name;
	}

	protected DpmDOBase(long id, String name, 
			String tel) {
		this(id, name);
		this.tel = tel;
	}

	protected DpmDOBase(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getTel() {
		return tel;
	}

	/**
	 * Protected so that subclasses can fill the phone number after construction, as setDetail
	 * does.
	 */
	protected void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		return name;
	}
	
	public abstract byte getType();
}
