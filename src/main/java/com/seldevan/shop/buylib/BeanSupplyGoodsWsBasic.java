/*
 * Goods record filled by fromJSONObject. Numeric fields default to 0 when missing, and price and
 * unit may fall back to the goods' last unit entry. After parsing, norms is never null, while
 * name, unit, abs and cer may be; only cer can be changed afterwards.
 */
package com.seldevan.shop.buylib;

import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanSupplyGoodsWsBasic {
	private long id;
	private String name;
	private String unit;// 计量单位
	private int price;
	private String abs;
	private String norms;
	private byte status;//0为上线
	private byte type;//种类
	private String cer;//证书
	private int cerDay;//证书到期日期
	private long barcode;//条码
	
	public static BeanSupplyGoodsWsBasic fromJSONObject(final JSONObject jo){
		final BeanSupplyGoodsWsBasic goods = new BeanSupplyGoodsWsBasic();
		goods.id = BbgJSONUtil.getLong(jo, "id", 0L);
		goods.name = BbgJSONUtil.getString(jo, "name");
		goods.status = BbgJSONUtil.getByte(jo, "status", (byte) 0);
		goods.unit = BbgJSONUtil.getString(jo, "unit");
		goods.abs = BbgJSONUtil.getString(jo, "abs");
		goods.type = BbgJSONUtil.getByte(jo, "type", (byte) 0);
		goods.barcode = BbgJSONUtil.getLong(jo, "barcode", 0L);
		goods.cerDay = BbgJSONUtil.getInt(jo, "cerDay", 0);
		goods.cer = BbgJSONUtil.getString(jo, "cer");
		//取最后一单位为单品单位
		JSONArray jaUnits = BbgJSONUtil.getJSONArray(jo, "units");
		// The price is chosen in this order: a present, non-null top-level "price", then the last
		// element of "units", otherwise the default of 0. For example, units
		// [{name:"box",price:1200},{name:"piece",price:150}] with no top-level price give price
		// 150 and, if "unit" was absent, unit "piece".
		if(jo.has("price") && !jo.isNull("price")){
			goods.price = BbgJSONUtil.getInt(jo, "price", 0);
		}else if(jaUnits != null && jaUnits.length() > 0){
			final JSONObject joUnit = BbgJSONUtil.getJSONObjectAt(jaUnits, jaUnits.length() - 1);
			// If the last unit has no usable price, the price stays at the field default of 0.
			if(joUnit != null && joUnit.has("price") && !joUnit.isNull("price")){
				goods.price = BbgJSONUtil.getInt(joUnit, "price", 0);
			}
			if(goods.unit == null){
				goods.unit = BbgJSONUtil.getString(joUnit, "name");
			}
		}else{
			goods.price = BbgJSONUtil.getInt(jo, "price", 0);
		}
		
		goods.norms = BbgJSONUtil.getString(jo, "norms");
		// Replacing null with an empty string means the adapter's null check never triggers for
		// norms, and only its length decides visibility.
		if(goods.norms == null){
			goods.norms = "";
		}
		
		return goods;
	}
	public final long getId() {
		return id;
	}
	public final String getName() {
		return name;
	}
	public final String getUnit() {
		return unit;
	}
	public final int getPrice() {
		return price;
	}
	public final String getAbs(){
		return abs;
	}
	public final String getNorms() {
		return norms;
	}
	public final byte getStatus(){
		return status;
	}
	
	public final boolean isOffline(){
		// Any nonzero status counts as offline.
		return status != 0;
	}
	
	public final byte getType() {
		return type;
	}
	public final long getBarcode(){
		return barcode;
	}
	public final int getCerDay() {
		return cerDay;
	}
	public final String getCer() {
		return cer;
	}
	
	public final void setCer(String cer) {
		this.cer = cer;
	}
}
