/*
 * Holds one goods line of a check, read from a JSON object: goods id, name, two counts (num and
 * numPre) and unit text.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

final class CheckGoodsDO {
	private long gid;
	private String name;
	private int num, numPre;
	private String unit;
	private Byte unitBase;

	CheckGoodsDO(JSONObject jo) {
		gid = BbgJSONUtil.getLong(jo, "gid", 0);
		name = BbgJSONUtil.getString(jo, "name");
		// If the "num" or "numPre" key is missing, that count defaults to 0, as the goods id does.
		num = BbgJSONUtil.getInt(jo, "num", 0);
		numPre = BbgJSONUtil.getInt(jo, "numPre", 0);
		unit = BbgJSONUtil.getString(jo, "unit");
	}

	final long getGid() {
		return gid;
	}

	final String getName() {
		return name;
	}

	final int getNum() {
		return num;
	}

	final int getNumPre() {
		return numPre;
	}

	final String getUnit() {
		return unit;
	}

	final Byte getUnitBase() {
		return unitBase;
	}
}
