/*
 * Holds one production batch of a goods item: production day, keep length with its unit, quantity
 * and a millisecond time. A batch is either read from JSON or built locally, and the local
 * constructor stamps the current clock. getInsOg copies a batch with a new id and quantity, and
 * getText formats it for display.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;

import org.json.JSONObject;

public class GoodsProdDayDO implements Cloneable {
	private long id, time;
	private int prodDay;
	private short keepLen;
	private byte keepUnit;
	private short num;

	public GoodsProdDayDO(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		prodDay = BbgJSONUtil.getInt(jo, "prodDay", 0);
		// The casts narrow JSON numbers, so a value outside short or byte range wraps; for
		// example, 40000 becomes -25536 as a short.
		keepLen = (short) BbgJSONUtil.getInt(jo, "keepLen", 0);
		keepUnit = (byte) BbgJSONUtil.getInt(jo, "keepUnit", 0);
		num = (short) BbgJSONUtil.getInt(jo, "num", 0);
		time = BbgJSONUtil.getLong(jo, "time", 0);
	}

	public GoodsProdDayDO(int dayProd, short keepLen, byte keepUnit, short stock) {
		set(dayProd, keepLen, keepUnit, stock);
		time = System.currentTimeMillis();
	}

	public void set(int dayProd, short keepLen, byte keepUnit, short stock) {
		prodDay = dayProd;
		this.keepLen = keepLen;
		this.keepUnit = keepUnit;
		this.num = stock;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final int getProdDay() {
		return prodDay;
	}

	public final short getKeepLen() {
		return keepLen;
	}

	public final byte getKeepUnit() {
		return keepUnit;
	}

	public final short getNum() {
		return num;
	}

	/**
	 * Every field is a primitive, so the copy is independent of this object; only num and id
	 * differ from it.
	 */
	public GoodsProdDayDO getInsOg(long id, short num) {
		GoodsProdDayDO rs = clone();
		rs.num = num;
		rs.id = id;
		return rs;
	}

	final void setNum(short num) {
		this.num = num;
	}

	final long getTime() {
		return time;
	}

	/**
	 * Appends the production-day label and day, then the keep label, keepLen and unit text. The
	 * quantity with its unit is added only when unit is non-null.
	 */
	public StringBuilder getText(String tProdDay, String tKeep, String unit) {
		StringBuilder sb = new StringBuilder(tProdDay).append(MyUtils.getDayFull(prodDay))
				.append(", ").append(tKeep).append(keepLen).append(MyUtils.getProdDayUnit(keepUnit));
		if (unit != null) {
			sb.append(", ").append(num).append(unit);
		}
		return sb;
	}

	@Override
	protected GoodsProdDayDO clone() {
		GoodsProdDayDO gpddo;
		try {
			gpddo = (GoodsProdDayDO) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			gpddo = null;
		}
		return gpddo;
	}
}
