/*
 * Holds one local calendar day's check records for the history list, plus the date comparisons
 * used to keep that list ordered newest first.
 */
package com.seldevan.ct.safety.check;

import com.seldevan.common.util.MyUtils;

import java.util.Calendar;
import java.util.List;

final class BeanDayCheck implements Comparable<BeanDayCheck> {
	private int year;
	/** 以0为开始(0-11) */
	private int month;
	private int day;
	private long time; // 时间戳
	private int total; // 当天!!!总订单数量
	private List<CheckLogDO> checks; // 当天订单实际列表

	/**
	 * This constructor sets only time and leaves year, month and day at 0; every comparison reads
	 * time.
	 */
	BeanDayCheck(long time) {
		this.time = time;
	}

	BeanDayCheck(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// Calendar.getInstance() starts at the current moment, so the stored time keeps the
		// present time of day on the chosen date.
		Calendar cld = Calendar.getInstance();
		cld.set(year, month, day);
		this.time = cld.getTimeInMillis();
	}

	void reset() {
		total = 0;
		checks.clear();
	}

	int getTotal() {
		return total;
	}

	final int getYear() {
		return year;
	}

	/** 以0为开始 */
	final int getMonth() {
		return month;
	}

	final int getDay() {
		return day;
	}

	final int getDayValue() {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);
		return MyUtils.getDay(cld);
	}

	final long getTime() {
		return time;
	}

	List<CheckLogDO> getChecks() {
		return checks;
	}

	/**
	 * checks stays null until this is called, and AdapterDayCheck treats null as not yet queried.
	 */
	void set(List<CheckLogDO> checks, int total) {
		this.checks = checks;
		this.total = total;
	}

	/** 返回之前一天 */
	BeanDayCheck getNext() {
		// Subtracts 86400000 ms, so the new unqueried bucket is 24 hours earlier than time.
		return new BeanDayCheck(time - 86400000L);
	}

	public int compareTo(BeanDayCheck o) {
		return compareTo(o.time);
	}

	int compareTo(long time) {
		// These are local calendar days. Two times on the same local date compare equal.
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);
		return compareTo(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH), cld.get(Calendar.DATE));
	}

	/**
	 * Returns the sign of this bucket's local date minus the given date, comparing year, then
	 * 0-based month, then day. Example: this bucket on month 2 day 5, compared with (same year, 2,
	 * 7), yields -1.
	 */
	int compareTo(int year, int month, int day) {
		int iRet = -1;
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);
		if ((iRet = cld.get(Calendar.YEAR) - year) < 0)
			return -1;
		else if (iRet > 0)
			return 1;
		else { // 年份一样
			if ((iRet = cld.get(Calendar.MONTH) - month) < 0)
				return -1;
			else if (iRet > 0)
				return 1;
			else { // 月份一样
				if ((iRet = cld.get(Calendar.DATE) - day) < 0)
					return -1;
				else
					return iRet > 0 ? 1 : 0;
			}
		}
	}
}
