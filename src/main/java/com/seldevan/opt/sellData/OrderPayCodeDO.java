/*
 * Holds one order row of the statistics response, reading each field from the JSON object with 0
 * as the default for a missing key. The shop name comes from MainDO by fk. When MainDO has no such
 * shop, two fixed ids get fixed names, and any other id leaves the name null.
 */
package com.seldevan.opt.sellData;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MainDO;
import com.seldevan.shop.ShopDO;

import org.json.JSONObject;

final class OrderPayCodeDO {
	private long id, orderTime, fk;
	private int total, feeInput, feeCompensation;//feeCompensation 补偿费用
	private String shop;
	
	public OrderPayCodeDO(JSONObject jo, MainDO main){
		id = BbgJSONUtil.getLong(jo, "id", 0);
		fk = BbgJSONUtil.getLong(jo, "fk", 0);
		total = BbgJSONUtil.getInt(jo, "total", 0);
		feeInput = BbgJSONUtil.getInt(jo, "feeInput", 0);
		feeCompensation = BbgJSONUtil.getInt(jo, "feeCompensation", 0);
		orderTime = BbgJSONUtil.getLong(jo, "orderTime", 0);
		final ShopDO shopDO = main.getShop(fk);
		if(shopDO == null){
			if(fk == 49545804L){
				shop = "教工餐厅";
			}else if(fk == 49545809L){
				shop = "东苑餐厅";
			}
		}else{
			shop = main.getShop(fk).getName();
		}
	}
	
	final long getId() {
		return id;
	}

	final int getTotal() {
		return total;
	}

	final int getFeeInput() {
		return feeInput;
	}

	final int getFeeCompensation() {
		return feeCompensation;
	}

	final long getOrderTime() {
		return orderTime;
	}

	final long getFk() {
		return fk;
	}

	final String getShop() {
		return shop;
	}
	
}
