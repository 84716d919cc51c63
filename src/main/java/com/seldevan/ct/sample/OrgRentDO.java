/*
 * Reads an id and name from a JSON object once at construction; a missing id becomes 0, and only
 * getters expose the values.
 */
package com.seldevan.ct.sample;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

public final class OrgRentDO {

	private long id;
	private String name;

	public OrgRentDO(JSONObject jo) {
		this.id = BbgJSONUtil.getLong(jo, "id", 0);
		this.name = BbgJSONUtil.getString(jo, "name");
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}
}
