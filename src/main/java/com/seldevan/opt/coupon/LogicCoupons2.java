/*
 * Holds coupon rules and daily coupon counters in memory in one lazily created instance, filled by
 * rqGetCoupons from the coupon/getCouponRules response and read through package-private getters.
 * The response handler replaces the rule list and overwrites only the counters whose keys are
 * present. A login watcher registered in the constructor clears the rules and sets the limit and
 * count fields to -1. Reads made after a login and before the next successful request therefore
 * see null or -1.
 */
package com.seldevan.opt.coupon;

import android.os.Handler;
import android.os.Message;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.common.util.NetBbg;
import com.seldevan.manage.app.MainDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**优惠券运行期数据，内存，单例*/
final class LogicCoupons2 {
	
	/**
	 * Created on the first getIns call and returned unchanged by every later call.
	 */
	private static LogicCoupons2 ins;

	/**
	 * Null until the first successful response and again after each login; otherwise holds one
	 * CouponsRuleDO2 per element of the response's rules array.
	 */
	private List<CouponsRuleDO2> rules;
	
	/**今日所定平台红包/套餐上限*/
	private int limitToday;
	/**明日平台红包/套餐上限*/
	private int limitTomorrow = -1;
	/**今日已定平台红包数*/
	private int numGot;
	/**今日已定平台套餐数*/
	private int numUsed;
	/**今日已定商家红包数*/
	private int totalGot;
	/**今日已定商家套餐数*/
	private int totalUsed;
	/**补偿额度*/
	private int compensation;
	
	/*-------------- 获取属性 --------------*/
	
	/** 获取明日平台红包/套餐上限<br />
	 * @see #limitTomorrow
	 */
	final int getLimitTomorrow() {
		return limitTomorrow;
	}
	
	/**
	 * 获取 今日所定平台红包/套餐上限
	 * @see #limitToday
	 */
	final int getLimitToday() {
		return limitToday;
	}
	
	/*-------------- 设置属性 --------------*/
	
	final void setLimitTomorrow(int limitTomorrow) {
		this.limitTomorrow = limitTomorrow;
	}

	final void setLimitToday(int limitToday) {
		this.limitToday = limitToday;
	}
	
	final List<CouponsRuleDO2> getRules() {
		return rules;
	}

	/**@see #numGot*/
	final int getNumGot() {
		return numGot;
	}
	
	/**@see #totalGot*/
	final int getTotalGot() {
		return totalGot;
	}
	
	/**@see #numUsed*/
	final int getNumUsed() {
		return numUsed;
	}
	
	/**@see #totalUsed*/
	final int getTotalUsed() {
		return totalUsed;
	}
	
	/**@see #compensation*/
	final int getCompensation() {
		return compensation;
	}

	/**注：<br />
	 * 在本地累加补偿额度，返回累加后的值。<br />
	 * @see #compensation
	 * */
	final int chargeSuc(int charge) {
		compensation += charge;
		return compensation;
	}
	
	void rqGetCoupons(final CallbackBbg callback) {
		if (rules != null) {
			callback.suc(null);
		}

		StringBuilder builder = new StringBuilder("coupon/getCouponRules").append("?fk=").append(MainDO.getIns().getId());
		NetBbg.getBbgUi(builder, false, new Handler() {
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject job = (JSONObject) msg.obj;
					job = BbgJSONUtil.getJSONObject(job, "data");
					
					JSONArray ja = BbgJSONUtil.getJSONArray(job, "rules");
					int len = ja.length();
					rules = new ArrayList<>(len);
					for (int i = 0; i < len; i++) {
						rules.add(new CouponsRuleDO2(BbgJSONUtil.getJSONObjectAt(ja, i)));
					}
					
					// 返回数据不一定包含APEX字段及今日所定红包字段数据
					if (job.has("apex")) {
						limitTomorrow = BbgJSONUtil.getInt(job, "apex", 0);
						
						// todayApex is checked only inside the apex branch, so a response with
						// todayApex but no apex leaves all of today's counters unchanged.
						if (job.has("todayApex")) {
							limitToday = BbgJSONUtil.getInt(job, "todayApex", 0);
							numGot = BbgJSONUtil.getInt(job, "numGot", 0);
							totalGot = BbgJSONUtil.getInt(job, "totalGot", 0);
							numUsed = BbgJSONUtil.getInt(job, "numUsed", 0);
							// totalUsed is read from the todayUsed key, not from a key named
							// totalUsed.
							totalUsed = BbgJSONUtil.getInt(job, "todayUsed", 0);
						}
					}
					
					if (job.has("compensationRemain")) {
						compensation = BbgJSONUtil.getInt(job, "compensationRemain", 0);
					}
					
					// The callback runs only when NetBbg.isSuc accepts the message; on failure
					// this handler never calls it.
					callback.suc(null);
				}
			};
		});
	}
	
	/*-------------- 单例 --------------*/
	
	/** 构造方法 */
	private LogicCoupons2() {
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login() {
				// 登录成功后，清空所有内存数据
				rules = null;
				// compensation is not in this chained assignment, so it keeps its value across a
				// login.
				limitTomorrow = limitToday = numGot = totalGot = numUsed = totalUsed = -1;
			}
		});
	}
	
	/** 获取单例
	 * @return 非空
	 */
	static LogicCoupons2 getIns() {
		if (ins == null) {
			ins = new LogicCoupons2();
		}
		return ins;
	}
}
