/*
 * Describes a certificate type, parsed from JSON or built directly, with id, name, abs and num.
 * The no-argument form is a placeholder with id 0 whose name is the add-type label. toString
 * returns name, so the object displays by its name.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.vellerix.manage.R;

import org.json.JSONObject;

final class CertificateTypeDO {
	private byte id;
	private String name, abs;
	private byte num;

	CertificateTypeDO(JSONObject jo) {
		// The narrowing casts keep only the low byte of JSON values outside the byte range.
		id = (byte) BbgJSONUtil.getInt(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		abs = BbgJSONUtil.getString(jo, "abs");
		num = (byte) BbgJSONUtil.getInt(jo, "num", 0);
	}

	CertificateTypeDO() {// 添加select
		name = MyUtils.getString(R.string.certificate_add_type);
	}

	CertificateTypeDO(byte id, String name) {
		this.name = name;
		this.id = id;
	}

	final byte getId() {
		return id;
	}

	final String getName() {
		return name;
	}

	final String getAbs() {
		return abs;
	}

	final byte getNum() {
		return num;
	}

	@Override
	public String toString() {
		return name;
	}
}
