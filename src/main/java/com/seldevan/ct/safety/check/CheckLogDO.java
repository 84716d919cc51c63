/*
 * Holds one check-log record read from a JSON object. The top level supplies the id, time, user,
 * shop and status fields, and a nested "ingredient" object supplies the ingredient details. Shop
 * and supplier ids are stored as raw numbers and are turned into display names only when a getter
 * is called, through lookups on the MainDO singleton, so those names come from whatever the
 * lookups return at that moment.
 */
package com.seldevan.ct.safety.check;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.ct.supply.SupplierBaseDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ShopDO;

import org.json.JSONObject;

final class CheckLogDO {

	static final byte SUBJECT_INGREDIENT = 1;

	private long id;
	private long time;
	private long uid;
	private long shopId;
	private long extraId;
	private byte status;
	private byte score;
	private String factoryName;
	private long factory;
	private int code;
	private String reason;
	private long supplier;
	private String name;
	private String pics;

	CheckLogDO(final JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		time = BbgJSONUtil.getLong(jo, "time", 0);
		uid = BbgJSONUtil.getLong(jo, "uid", 0);

		// The short keys "a" and "b" carry the extra id and the shop id, and a missing key yields
		// 0.
		extraId = BbgJSONUtil.getLong(jo, "a", 0);
		shopId = BbgJSONUtil.getLong(jo, "b", 0);
		// The int is narrowed to a byte, so values outside -128..127 wrap; for example, 200
		// becomes -56.
		status = (byte) BbgJSONUtil.getInt(jo, "status", 0);
		score = (byte) BbgJSONUtil.getInt(jo, "score", 0);
		factoryName = BbgJSONUtil.getString(jo, "factoryName");

		final JSONObject joIngredient = BbgJSONUtil.getJSONObject(jo,
				"ingredient");
		// Without an "ingredient" object, code, supplier and factory stay 0 and the string fields
		// stay null, so hasFactory() returns false.
		if (joIngredient != null) {
			code = BbgJSONUtil.getInt(joIngredient, "code", 0);
			reason = BbgJSONUtil.getString(joIngredient, "reason");
			supplier = BbgJSONUtil.getLong(joIngredient, "supplier", 0);
			name = BbgJSONUtil.getString(joIngredient, "name");
			pics = BbgJSONUtil.getString(joIngredient, "pics");

			factory = BbgJSONUtil.getLong(joIngredient, "factory", 0);
		}
	}

	final long getId() {
		return id;
	}

	final long getTime() {
		return time;
	}

	final long getUid() {
		return uid;
	}

	/**
	 * If the shop lookup returns null, the shop id itself is returned as text, for example "42".
	 */
	final String getShopName() {
		final ShopDO shop = MainDO.getIns().getShop(shopId);
		return (shop != null) ? shop.getNameFull() : Long.toString(shopId);
	}

	final byte getStatus() {
		return status;
	}

	final byte getScore() {
		return score;
	}

	final String getFactoryName() {
		return factoryName;
	}

	final boolean hasFactory() {
		return factory > 0;
	}

	final long getFactoryId() {
		return factory;
	}

	final int getCode() {
		return code;
	}

	final String getReason() {
		return reason;
	}

	/**
	 * Like getShopName, this falls back to the raw supplier id as text when no supplier is found.
	 */
	final String getSupplierName() {
		final SupplierBaseDO supplierDO = MainDO.getIns().getSupplier(supplier);
		return (supplierDO != null) ? supplierDO.getName() : Long
				.toString(supplier);
	}

	final String getName() {
		return name;
	}

	final String getPics() {
		return pics;
	}

}
