/*
 * Holds one goods entry parsed from a JSON object, with status, type, norm, barcode, certificate
 * text and optional day count and base unit; most fields have setters for later editing.
 */
package com.seldevan.manage.cer;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

public final class BeanCerItemGoods {

	private long id;
	private byte st;
	private String name;
	private byte type;
	private String norm;
	private long barcode;
	private Integer cerDay;
	private String cer;
	private Byte unitBase;

	BeanCerItemGoods(JSONObject jo, byte stInGoods) {
		this.id = BbgJSONUtil.getLong(jo, "id", 0L);
		this.st = stInGoods;
		this.name = BbgJSONUtil.getString(jo, "name");
		this.type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
		// The status is read from "st", with the caller's stInGoods passed as the default.
		this.st = BbgJSONUtil.getByte(jo, "st", stInGoods);
		this.norm = BbgJSONUtil.getString(jo, "norm");
		this.barcode = BbgJSONUtil.getLong(jo, "barcode", 0L);
		// cerDay and unitBase stay null when the key is absent or JSON null, so callers can tell a
		// missing value from 0.
		if (jo.has("cerDay") && !jo.isNull("cerDay")) {
			this.cerDay = BbgJSONUtil.getInt(jo, "cerDay", 0);
		}
		this.cer = BbgJSONUtil.getString(jo, "cer");
		if (jo.has("unitBase") && !jo.isNull("unitBase")) {
			this.unitBase = (byte) BbgJSONUtil.getInt(jo, "unitBase", 0);
		}
	}

	public final long getId() {
		return id;
	}

	/**
	 * Package-private, unlike the other getters.
	 */
	final byte getSt() {
		return st;
	}

	public final String getName() {
		return name;
	}

	public final byte getType() {
		return type;
	}

	public final String getNorm() {
		return norm;
	}

	public final void setNorm(String norm) {
		this.norm = norm;
	}

	public final long getBarcode() {
		return barcode;
	}

	public final void setBarcode(long barcode) {
		this.barcode = barcode;
	}

	public final Integer getCerDay() {
		return cerDay;
	}

	public final void setCerDay(Integer cerDay) {
		this.cerDay = cerDay;
	}

	public final String getCer() {
		return cer;
	}

	public final void setCer(String cer) {
		this.cer = cer;
	}

	public final Byte getUnitBase() {
		return unitBase;
	}

	public final void setUnitBase(Byte unitBase) {
		this.unitBase = unitBase;
	}
}
