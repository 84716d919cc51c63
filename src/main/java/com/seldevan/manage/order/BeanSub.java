/*
 * Holds one deduction entry parsed from a JSON object: id, type code, linked id and fee, with type
 * and fee read using a default of 0. getTypeResid maps the type code to a label.
 */
package com.seldevan.manage.order;

import com.seldevan.common.util.BbgJSONUtil;
import com.vellerix.manage.R;

import org.json.JSONObject;

final class BeanSub implements OrderSubType {
	private Long id;
	private byte type;
	private Long subId;
	private int fee;

	BeanSub(final JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");
		// The byte cast keeps only the low eight bits, so codes above 127 wrap to negative values
		// and fall to getTypeResid's default branch.
		type = (byte) BbgJSONUtil.getInt(jo, "type", 0);
		subId = BbgJSONUtil.getLong(jo, "subId");
		fee = BbgJSONUtil.getInt(jo, "fee", 0);
	}

	Long getId() {
		return id;
	}

	int getTypeResid() {
		int resid;
		switch (type) {
			case 0:
				resid = R.string.shop_act_type_0;
				break;
			case 1:
				resid = R.string.shop_act_type_1;
				break;
			case 2:
				resid = R.string.shop_act_type_2;
				break;
			case 50:
				resid = R.string.od_tv_point;
				break;
			case 127:
				resid = R.string.coupons;
				break;
			default:
				resid = com.seldevan.common.R.string.empty;
		}
		return resid;
	}

	Long getSubId() {
		return subId;
	}

	int getFee() {
		return fee;
	}

}
