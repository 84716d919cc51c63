/*
 * Holds one ordered line item (name, amount, price, unit and optional component sub-items) and
 * renders it as text. It is built either from a JSON goods object or from a database cursor row
 * plus a ready component array. When components exist, the text lists each component on its own
 * tab-indented line with that component's price and amount in place of the item's own. ItemComp
 * carries each component's text, amount, price and type, and both classes are Serializable.
 */
package com.seldevan.manage.order;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;

import java.io.Serializable;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderGoodsBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private long gid;
	private String name;
	private Integer amount;
	private Integer price;
	private String unit;
	private int type;
	private ItemComp[] compList;

	public OrderGoodsBean(JSONObject jsonGoods) {
		name = JSONUtil.getString(jsonGoods, "name");
		amount = JSONUtil.getInt(jsonGoods, "amount");
		price = JSONUtil.getInt(jsonGoods, "price");
		unit = JSONUtil.getString(jsonGoods, "unit");

		JSONArray jaComp = JSONUtil.getJSONArray(jsonGoods, "compList");
		// An empty "compList" array leaves compList null, which is what toString and
		// getContForItem test before printing the item's own price and amount.
		if (jaComp.length() > 0) {
			compList = new ItemComp[jaComp.length()];

			for (int i = 0; i < compList.length; i++) {
				JSONObject jsonComp = JSONUtil.getJSONObjectAt(jaComp, i);
				compList[i] = new ItemComp(jsonComp);
			}
		}
	}

	/**
	 * Reads cursor columns 1 to 5 as name, amount, type, price and unit; column 0 is not read
	 * here.
	 */
	public OrderGoodsBean(Cursor mCursor, ItemComp[] compList) {
		name = mCursor.getString(1);
		amount = mCursor.getInt(2);
		type = mCursor.getInt(3);
		price = mCursor.getInt(4);

		unit = mCursor.getString(5);
		this.compList = compList;
	}

	@Override
	public String toString() {
		// The name comes first with no separator, so a component-less item's price text follows it
		// directly.
		StringBuilder rs = new StringBuilder(name);
		if (compList == null) {
			appendPriceAndAmount(rs, price, amount);
		} else {
			for (int i = 0; i < compList.length; i++) {
				rs.append("\n");
				ItemComp comp = compList[i];
				rs.append("\t").append(comp.comp);
				appendPriceAndAmount(rs, comp.price, comp.amount);
			}
		}

		return rs.toString();
	}

	/**
	 * Builds the same text as toString but returns the builder, so callers can keep appending.
	 */
	public StringBuilder getContForItem(boolean showDetail) {
		StringBuilder rs = new StringBuilder(name);
		if (compList == null) {
			appendPriceAndAmount(rs, price, amount);
		} else {
			for (int i = 0; i < compList.length; i++) {
				rs.append("\n");
				ItemComp comp = compList[i];
				rs.append("\t").append(comp.comp);
				appendPriceAndAmount(rs, comp.price, comp.amount);
			}
		}

		return rs;
	}

	/**
	 * Appends the formatted price, then "/unit" (or a single space when unit is null), then "X"
	 * and the amount; for example, unit "kg" and amount 2 end the text with "/kgX2".
	 */
	private void appendPriceAndAmount(StringBuilder sb, int price, int amount) {
		sb.append(MyUtils.getMoneyWithLabel(price));
		if (unit != null) {
			sb.append("/").append(unit);
		} else {
			sb.append(" ");
		}
		sb.append("X").append(amount);
	}

	public String getName() {
		return name;
	}

	public Integer getAmount() {
		return amount;
	}

	public Integer getPrice() {
		return price;
	}

	public String getUnit() {

		return unit;
	}

	public int getType() {
		return type;
	}

	public ItemComp[] getCompList() {
		return compList;
	}

	public long getGid() {
		return gid;
	}

	public int getOrderType() {
		return 1;
	}

	public static class ItemComp implements Serializable {

		private static final long serialVersionUID = 1L;
		private int amount;
		private int price;
		/**
		 * Stays 2 for components built from JSON; only the four-argument constructor sets another
		 * type.
		 */
		private int type = 2;
		private String comp;

		public ItemComp(JSONObject jsonComp) {
			amount = BbgJSONUtil.getInt(jsonComp, "amount");
			// A missing price becomes 0, and the component text comes from the "cont" key.
			price = BbgJSONUtil.getInt(jsonComp, "price", 0);
			comp = BbgJSONUtil.getString(jsonComp, "cont");
		}

		public ItemComp(String comp, int amount, int type, int price) {
			this.amount = amount;
			this.price = price;
			this.type = type;

			this.comp = comp;
		}

		public int getAmount() {
			return amount;
		}

		public int getPrice() {
			return price;
		}

		public int getType() {
			return type;
		}

		public String getComp() {
			return comp;
		}

		public boolean isEmpty() {
			return comp.equals("");
		}

	}

}
