/*
 * Parses one supplier entry: the id comes from key "b", the type from "st", and each element of
 * "goods" becomes a BeanSupplyGoodsWsBasic through fromJSONObject. When "goods" is missing the
 * constructor returns early and the list stays empty.
 */
package com.seldevan.shop.buylib;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanBuyLibSupplier {
	private long id;
	private String name;
	private String tel;
	private byte type;
	/**
	 * Final and returned directly by getGoods, so callers share this list rather than a copy.
	 */
	private final List<BeanSupplyGoodsWsBasic> goods = new ArrayList<>();
	
	public BeanBuyLibSupplier(final JSONObject jo){
		id = BbgJSONUtil.getLong(jo, "b", 0L);
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
		type = BbgJSONUtil.getByte(jo, "st", (byte)0);
		JSONArray jaGoods = BbgJSONUtil.getJSONArray(jo, "goods");
		if(jaGoods == null){
			return;
		}
		
		for(int i = 0, len = jaGoods.length(); i < len; ++i){
			goods.add(BeanSupplyGoodsWsBasic.fromJSONObject(BbgJSONUtil.getJSONObjectAt(jaGoods, i)));
		}
	}
	
	public final long getId() {
		return id;
	}
	public final String getName() {
		return name;
	}
	public final String getTel(){
		return tel;
	}
	public final byte getType(){
		return type;
	}
	public final List<BeanSupplyGoodsWsBasic> getGoods(){
		return goods;
	}

}
