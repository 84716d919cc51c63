/*
 * Holds one goods record from the search response. The constructor copies each field out of a
 * JSONObject, and the adapter and activity read them through the getters; no field changes after
 * construction.
 */
package com.seldevan.inquiry;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

final class BeanInquiryGoods {
	private long gid;
	private String name;
	/**
	 * Passed unchanged to MyUtils.getMoneyWithLabel for display.
	 */
	private int price;
	private String unit;
	private String norms;
	/**
	 * Used by the activity to order results newest first and by the adapter for the row's date.
	 */
	private long time;
	private byte supplierType;
	private byte goodsType;
	private long barcode;
	private int cerDay;
	private String supplierName;
	private String factoryName;
	private String shopName;

	/*
	 * gid			long
	 * name			String
	 * price		int
	 * unit			String
	 * norms		String
	 * time			long
	 * supplierType		byte
	 * goodsType		byte
	 * barcode		long
	 * cerDay		int
	 * supplierName	String
	 * factoryName	String
	 * shopName		String
	 */
	BeanInquiryGoods(JSONObject jo) {
		// Numeric fields are read with a default of 0. The adapter treats 0 as absent for barcode,
		// cerDay, goodsType and supplierType and hides those parts of the row.
		gid = BbgJSONUtil.getLong(jo, "gid", 0);
		name = BbgJSONUtil.getString(jo, "name");
		price = BbgJSONUtil.getInt(jo, "price", 0);
		unit = BbgJSONUtil.getString(jo, "unit");
		norms = BbgJSONUtil.getString(jo, "norms");
		time = BbgJSONUtil.getLong(jo, "time", 0);
		supplierType = BbgJSONUtil.getByte(jo, "supplierType", (byte) 0);
		goodsType = BbgJSONUtil.getByte(jo, "goodsType", (byte) 0);
		barcode = BbgJSONUtil.getLong(jo, "barcode", 0);
		cerDay = BbgJSONUtil.getInt(jo, "cerDay", 0);
		supplierName = BbgJSONUtil.getString(jo, "supplierName");
		factoryName = BbgJSONUtil.getString(jo, "factoryName");
		shopName = BbgJSONUtil.getString(jo, "shopName");
	}

	final long getGid() {
		return gid;
	}

	final String getName() {
		return name;
	}

	final int getPrice() {
		return price;
	}

	final String getUnit() {
		return unit;
	}

	final String getNorms() {
		return norms;
	}

	final String getFactoryName() {
		return factoryName;
	}

	final String getShopName() {
		return shopName;
	}

	final byte getSupplierType() {
		return supplierType;
	}

	final byte getGoodsType() {
		return goodsType;
	}

	final long getBarcode() {
		return barcode;
	}

	final int getCerDay() {
		return cerDay;
	}

	final String getSupplierName() {
		return supplierName;
	}

	final long getTime() {
		return time;
	}
}
