/*
 * Represents a store for the left adapter. It is parsed from a JSON object into an id, a name and
 * two goods lists read from the "normal" and "soldout" arrays. Each list entry is a BeanGoods
 * holding id, name, unit, boxed unit base and barcode, and a count.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class StoreDO implements AdapterLeft.IAdapterLeft {
	private long id;
	private String name;
	private List<BeanGoods> listNormal, listSoldout;

	StoreDO(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		listNormal = parseGoodses(BbgJSONUtil.getJSONArray(jo, "normal"));
		listSoldout = parseGoodses(BbgJSONUtil.getJSONArray(jo, "soldout"));
	}

	/**
	 * Creates one BeanGoods per element and keeps the array's order.
	 */
	private List<BeanGoods> parseGoodses(JSONArray ja) {
		int len = ja.length();
		List<BeanGoods> goodses = new ArrayList<BeanGoods>(len);
		for (int i = 0; i < len; i++) {
			goodses.add(new BeanGoods(BbgJSONUtil.getJSONObjectAt(ja, i)));
		}
		return goodses;
	}

	final long getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	final List<BeanGoods> getListNormal() {
		return listNormal;
	}

	final List<BeanGoods> getListSoldout() {
		return listSoldout;
	}

	/**
	 * BeanGoods is an inner, non-static class, so each instance holds a reference to its enclosing
	 * StoreDO.
	 */
	final class BeanGoods {
		private long id;
		private byte tag;
		private String name, unit;
		private Byte unitBase;
		private Long barcode;
		private int num;

		BeanGoods(JSONObject jo) {
			id = BbgJSONUtil.getLong(jo, "id", 0);
			name = BbgJSONUtil.getString(jo, "name");
			unit = BbgJSONUtil.getString(jo, "unit");
			// unitBase and barcode are boxed types, so null can stand for an absent value, unlike
			// the primitive id and num, which default to 0.
			unitBase = BbgJSONUtil.getByte(jo, "unitBase");
			barcode = BbgJSONUtil.getLong(jo, "barcode");
			num = BbgJSONUtil.getInt(jo, "num", 0);
		}

		final long getId() {
			return id;
		}

		public final String getName() {
			return name;
		}

		final String getUnit() {
			return unit;
		}

		final Byte getUnitBase() {
			return unitBase;
		}

		final Long getBarcode() {
			return barcode;
		}

		final byte getTag() {
			return tag;
		}

		final int getNum() {
			return num;
		}
	}

	/**
	 * Every store reports 0, the value of GoodsStatus.GOODS_STATUS_NORMAL.
	 */
	@Override
	public byte getStatus() {
		return 0;
	}
}
