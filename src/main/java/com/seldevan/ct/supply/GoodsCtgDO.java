/*
 * Models a goods category that the left adapter shows by name and status. getInsIn reads id, name,
 * status and a goods array whose element 0 lists normal goods and element 1 offline goods, and
 * tags each GoodsDO with that status. getInsOut takes a name and an array of positional goods
 * arrays, and fills only the normal list, sorted by last sell day and then by order count, both
 * descending.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GoodsCtgDO implements AdapterLeft.IAdapterLeft {
	private long id;
	private String name;
	private byte status;
	private List<GoodsDO> normals, offlines;
	
	private GoodsCtgDO(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		name = BbgJSONUtil.getString(jo, "name");
		// If the "status" key is absent, the category counts as normal.
		status = BbgJSONUtil.getByte(jo, "status", GoodsStatus.GOODS_STATUS_NORMAL);
	}
	
	private GoodsCtgDO() {
	}
	
	static GoodsCtgDO getInsIn(JSONObject jo) {
		GoodsCtgDO rs = new GoodsCtgDO(jo);
		JSONArray jaGoods = BbgJSONUtil.getJSONArray(jo, "goods");
		rs.normals = rs.getGoodses(BbgJSONUtil.getJSONArrayAt(jaGoods, 0), GoodsStatus.GOODS_STATUS_NORMAL);
		rs.offlines = rs.getGoodses(BbgJSONUtil.getJSONArrayAt(jaGoods, 1), GoodsStatus.GOODS_STATUS_OFFLINE);
		return rs;
	}

	public static GoodsCtgDO getInsOut(String name, JSONArray jaGoods) {
		// On this path id and status stay 0 and the offline list stays null.
		GoodsCtgDO ins = new GoodsCtgDO();
		ins.name = name;
		int len = jaGoods.length();
		List<GoodsDO> list = new ArrayList<GoodsDO>(len);
		ins.normals = list;
		for (int i = 0; i < len; i++)
			ins.addToListOrderSellDay(list, GoodsDO.getInsOut(BbgJSONUtil.getJSONArrayAt(jaGoods, i)));
		return ins;
	}
	
	/**
	 * Inserts the target before the first entry with an earlier last-sell day, or with the same
	 * day and fewer orders, which keeps the list in descending order. An entry that ties on both
	 * keys goes after the existing equal ones. For example, with last days [5, 3], a target with
	 * day 4 lands at index 1.
	 */
	private void addToListOrderSellDay(List<GoodsDO> list, GoodsDO traget) {
		int dayLastSell = traget.getDayLastSell();
		int sellNum = traget.getNumOrder();
		int len = list.size();
		GoodsDO cur;
		for (int i = 0; i < len; i++) {
			cur = list.get(i);
			if (cur.getDayLastSell() < dayLastSell
					|| (cur.getDayLastSell() == dayLastSell && cur.getNumOrder() < sellNum)) {
				list.add(i, traget);
				return;
			}
		}
		list.add(traget);
	}
	
	private List<GoodsDO> getGoodses(JSONArray jaGoods, byte status) {
		int len = jaGoods.length();
		List<GoodsDO> rs = new ArrayList<GoodsDO>(len);
		for (int i = 0; i < len; i++)
			rs.add(GoodsDO.getInsIn(BbgJSONUtil.getJSONObjectAt(jaGoods, i), status));
		return rs;
	}

	final long getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final byte getStatus() {
		return status;
	}

	public final List<GoodsDO> getNormals() {
		return normals;
	}

	final List<GoodsDO> getOfflines() {
		return offlines;
	}
}
