/*
 * Represents one goods line of a supply order: name, quantity, unit with an optional spec, price,
 * a handout quantity change and production-day entries. It is built from either a JSON object or a
 * positional JSON array. SupplyOrderDO merges these lines by name and renders them with getUnit
 * and the quantity values.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单中的商品
 */
public final class SupplyOgDO {

    private String name;
    private int num;
    private String norms;
    private String unit;
    private int price;
    private short numChangedHandout;

    private List<GoodsProdDayDO> prodDays;

    public SupplyOgDO(String name, int num, String unit, int price) {
        this.name = name;
        this.num = num;
        this.unit = unit;
        this.price = price;
    }

	/**
	 * Missing numeric keys read as 0, and prodDays stays null when the prodDays array is absent.
	 */
	SupplyOgDO(JSONObject jo) {
		this.name = BbgJSONUtil.getString(jo, "name");
		this.unit = BbgJSONUtil.getString(jo, "unit");
        this.norms = BbgJSONUtil.getString(jo, "norms");
        this.num = BbgJSONUtil.getInt(jo, "num", 0);
        this.price = BbgJSONUtil.getInt(jo, "price", 0);
        this.numChangedHandout = (short) BbgJSONUtil.getInt(jo, "numChangedHandout", 0);

        JSONArray jaProdDay = BbgJSONUtil.getJSONArray(jo, "prodDays");
        if (jaProdDay != null) {
            int lenDay = jaProdDay.length();
            List<GoodsProdDayDO> prodDaysTmp = new ArrayList<>(lenDay);
            prodDays = prodDaysTmp;
            for (int i = 0; i < lenDay; i++) {
                JSONObject joDay = BbgJSONUtil.getJSONObjectAt(jaProdDay, i);
                prodDaysTmp.add(new GoodsProdDayDO(joDay));
            }
        }
	}

    /**
     * Positional form: index 0 is name, 1 is num, 2 is unit and 3 is an optional change. A
     * JSONException is only printed, leaving the later fields at their defaults; price and norms
     * are never set here.
     */
    public SupplyOgDO(JSONArray ja) {
        try {
            name = ja.getString(0);
            num = ja.getInt(1);
            unit = ja.getString(2);

            if (!ja.isNull(3)) {
                numChangedHandout = (short) ja.getInt(3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Appends the spec in parentheses, so unit box with norms 10 gives box(10).
	 */
	public CharSequence getUnit() {
	    if(norms == null) {
	        return unit;
        } else {
	        return new StringBuilder(unit).append("(").append(norms).append(")");
        }
	}

	/**
	 * Only the quantity grows; the handout change of a merged line is not added.
	 */
	void addNum(int numChanged) {
		num += numChanged;
	}

	final int getPrice() {
		return price;
	}

	final short getNumChangedHandout() {
		return numChangedHandout;
	}

	/**
	 * With a change, the quantity is scaled by 100 before the change is added. For example, num 3
	 * with change -50 passes 250 to MyUtils.getMoneyNum.
	 */
	CharSequence getNumText() {
		if (numChangedHandout == 0) {
			CharSequence numText = Integer.toString(num);
			return numText;
		} else {
			CharSequence numText;
			numText = MyUtils.getMoneyNum(num * 100 + numChangedHandout);
			return numText;
		}
	}

	final List<GoodsProdDayDO> getProdDays() {
		return prodDays;
	}
}
