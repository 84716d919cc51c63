/*
 * Represents one goods item, filled in stages. getInsIn reads id, name, price and unit from a JSON
 * object and uses a status the caller passes in; getInsOut reads a positional array. setDetail
 * later adds description, barcode, norms, status, a factory, inspection data and per-shop buy
 * windows, and marks hasDetail. Factories and shops are resolved against objects the supplier
 * already holds.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.ct.supply.out.SupplierOutDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GoodsDO {
	private long id, barcode;
	private String name, abs, norms;
	private SupplierOutDO factory;
	private int cerDay;
	private String cer;
	private byte unitBase, status;
	private int price;
	private String unit;
	private ShopDO[] shops;
	private int[] buyBegins, buyEnds, numsOrderShop;
	private boolean hasDetail;
	/**
	 * The sell days and the order count are filled only by getInsOut.
	 */
	private int dayBeginSell, dayLastSell;
	private int numOrder;
	
	public static GoodsDO getInsIn(JSONObject jo, byte status) {
		GoodsDO ins = new GoodsDO();
		ins.id = BbgJSONUtil.getLong(jo, "id", 0);
		ins.name = BbgJSONUtil.getString(jo, "name");
		ins.price = BbgJSONUtil.getInt(jo, "price", 0);
		ins.unit = BbgJSONUtil.getString(jo, "unit");
		ins.status = status;
		return ins;
	}
	
	/**
	 * Array positions are: 0 id, 1 name, 2 status, 3 cerDay, 4 barcode, 5 unitBase, 6 first sell
	 * day, 7 last sell day, 8 order count. Positions 3 to 5 may be JSON null, and the matching
	 * field then stays 0.
	 */
	public static GoodsDO getInsOut(JSONArray ja) {
		GoodsDO ins = new GoodsDO();
		try {
			ins.id = ja.getLong(0);
			ins.name = ja.getString(1);
			ins.status = (byte) ja.getInt(2);
			if (!ja.isNull(3)) {
				ins.cerDay = ja.getInt(3);
			}
			if (!ja.isNull(4)) {
				ins.barcode = ja.getLong(4);
			}
			if (!ja.isNull(5)) {
				ins.unitBase = (byte) ja.getInt(5);
			}
			ins.dayBeginSell = ja.getInt(6);
			ins.dayLastSell = ja.getInt(7);
			ins.numOrder = ja.getInt(8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ins;
	}
	
	private GoodsDO() {
	}
	
	public GoodsDO(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setDetail(JSONObject jo, SupplierOutDO supplier) {
		hasDetail = true;
		abs = BbgJSONUtil.getString(jo, "abs");
		barcode = BbgJSONUtil.getLong(jo, "barcode", 0);
		norms = BbgJSONUtil.getString(jo, "norms");
		// This overwrites any status given at creation, and defaults to normal when the key is
		// absent.
		status = BbgJSONUtil.getByte(jo, "status", GoodsStatus.GOODS_STATUS_NORMAL);
		
		JSONObject joFactory = BbgJSONUtil.getJSONObject(jo, "factory");
		if (joFactory != null) {
			// If the supplier has a factory list, the factory is picked from it by id and left
			// unchanged when no id matches. A new factory is built from the JSON only when the
			// supplier has no list.
			List<SupplierOutDO> factories = supplier.getFactories();
			if (factories != null) {
				long factoryId = BbgJSONUtil.getLong(joFactory, "id", 0);
				int i;
				int len = factories.size();
				for (i = 0; i < len; i++) {
					if (factories.get(i).getId() == factoryId) {
						factory = factories.get(i);
						break;
					}
				}
			} else {
				factory = SupplierOutDO.getInsFactory(joFactory);
			}
		}
		
		JSONObject joInspection = BbgJSONUtil.getJSONObject(jo, "inspection");
		if (joInspection != null) {
			cerDay = BbgJSONUtil.getInt(joInspection, "day", 0);
			cer = BbgJSONUtil.getString(joInspection, "cer");
		}

		JSONArray jaShops = BbgJSONUtil.getJSONArray(jo, "shops");
		// Without a shops array the method returns here, and the four per-shop arrays stay null.
		if (jaShops == null) {
			return;
		}
		ShopDO[] shopsAll = supplier.getOrgs();
		int len = jaShops.length();
		// The four arrays are parallel and indexed like jaShops. Each shop entry is [shop id, buy
		// begin, buy end, order count]. If a shop id is not among the supplier's orgs, that index
		// keeps a null shop and zeros.
		shops = new ShopDO[len];
		buyBegins = new int[len];
		buyEnds = new int[len];
		numsOrderShop = new int[len];
		int i, j, lenj = shopsAll.length;
		long sid;
		try {
			JSONArray jaShop;
			for (i = 0; i < len; i++) {
				jaShop = jaShops.getJSONArray(i);
				sid = jaShop.getLong(0);
				for (j = 0; j < lenj; j++) {
					if (sid == shopsAll[j].getId()) {
						shops[i] = shopsAll[j];
						buyBegins[i] = jaShop.getInt(1);
						buyEnds[i] = jaShop.getInt(2);
						numsOrderShop[i] = jaShop.getInt(3);
						break;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final long getId() {
		return id;
	}

	public final String getName() {
		return name;
	}
	
	final int getPrice() {
		return price;
	}

	final String getUnit() {
		return unit;
	}
	
	/**
	 * The result reads as the first sell day, a '~', then the last sell day, each formatted by
	 * MyUtils.getDayFull.
	 */
	public final CharSequence getDaySell() {
		return new StringBuilder(MyUtils.getDayFull(dayBeginSell)).append('~').append(MyUtils.getDayFull(dayLastSell));
	}

	public final long getBarcode() {
		return barcode;
	}

	public final int getCerDay() {
		return cerDay;
	}

	public final byte getStatus() {
		return status;
	}

	public final boolean hasDetail() {
		return hasDetail;
	}

	public final String getAbs() {
		return abs;
	}

	public final String getNorms() {
		return norms;
	}

	public final SupplierOutDO getFactory() {
		return factory;
	}

	public final byte getUnitBase() {
		return unitBase;
	}
	
	public final int getNumOrder() {
		return numOrder;
	}

	public final String getCer() {
		return cer;
	}

	public final ShopDO[] getShops() {
		return shops;
	}

	public final int[] getBuyBegins() {
		return buyBegins;
	}

	public final int[] getBuyEnds() {
		return buyEnds;
	}

	public final int[] getNumsOrderShop() {
		return numsOrderShop;
	}

	final int getDayLastSell() {
		return dayLastSell;
	}
}
