/*
 * Holds one coupon rule: the order total that triggers it, the amount taken off, its validity in
 * hours, how many were used and its status. It is filled from server JSON or from the add dialog
 * and edited in place by set. Its toString is the text that each row of the rule list shows.
 */
package com.seldevan.opt.coupon;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import org.json.JSONObject;

/**
 * 一个优惠券规则
 */
final class CouponsRuleDO2 {
	/**正常状态*/
	static final byte STATUS_NORMAL = 0;
	/**活动暂停*/
	static final byte STATUS_OFFLINE = 2;
	private long id;
	/**优惠券满多少元*/
	private int full;
	/**优惠券减多少元*/
	private int money;
	/**优惠券有效时间*/
	private int valid;
	/**被使用了多少张*/
	private int used;
	/**见{@link #STATUS_NORMAL}*/
	private byte status;

	/**
	 * parse json
	 */
	CouponsRuleDO2(JSONObject jo) {
		// Each value falls back to the default 0 given here, so a status read that way counts as
		// normal; the server's validity key fills valid.
		id = BbgJSONUtil.getLong(jo, "id", 0L);
		money = BbgJSONUtil.getInt(jo, "money", 0);
		full = BbgJSONUtil.getInt(jo, "full", 0);
		valid = BbgJSONUtil.getInt(jo, "validity", 0);
		used = BbgJSONUtil.getInt(jo, "used", 0);
		status = BbgJSONUtil.getByte(jo, "status", (byte) 0);
	}

	/** add a new one */
	CouponsRuleDO2(long id, int full, int subtrict, int valid) {
		// used and status keep their default 0, so a new rule starts normal and unused.
		this.id = id;
		this.full = full;
		this.money = subtrict;
		this.valid = valid;
	}

	/** change the value */
	void set(int full, int substrict, int valid) {
		this.full = full;
		this.money = substrict;
		this.valid = valid;
	}

	public final long getId() {
		return id;
	}

	public final void setId(final long id) {
		this.id = id;
	}

	public final int getMoney() {
		return money;
	}

	final int getFull() {
		return full;
	}

	final int getValid() {
		return valid;
	}

	final int getUsed() {
		return used;
	}

	final byte getStatus() {
		return status;
	}

	final void setStatus(byte status) {
		this.status = status;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder()
				.append(MyUtils.getString(R.string.full))
				.append(MyUtils.getRealValue(full))
				.append(MyUtils.getString(R.string.substrict))
				.append(MyUtils.getRealValue(money))
				.append(", ")
				.append(MyUtils.getString(R.string.coupons_valid))
				.append(valid)
				.append(MyUtils.getString(R.string.unit_hour));
		// Any status above 0, not only STATUS_OFFLINE, adds the offline label.
		if (status > 0) {
			sb.append(", ").append(MyUtils.getString(R.string.status_offline));
		}
		return sb.toString();
	}
}
