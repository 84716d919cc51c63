/*
 * Holds one day's orders and their total, keyed by a millisecond timestamp, and compares days by
 * local calendar date rather than exact time. Beans made from a time alone, such as those from
 * getNext, keep year, month and day at 0, so getDayValue or the time must be used for them.
 */
package com.seldevan.ct.shopBuyLog;

import com.seldevan.common.util.MyUtils;

import java.util.Calendar;
import java.util.List;

public final class BeanDay implements Comparable<BeanDay> {
	private List<OrderDO> orders;
	private int total;
	private int year;
	private int month;
	private int day;
	private long time;

	BeanDay(long time) {
		this.time = time;
	}

	/**
	 * Month is the zero-based Calendar month, and set keeps the current time of day, so the stored
	 * time is not midnight.
	 */
	BeanDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;

		Calendar cld = Calendar.getInstance();
		cld.set(year, month, day);
		time = cld.getTimeInMillis();
	}

	void reset() {
		total = 0;
		orders.clear();
	}

	int getTotal() {
		return total;
	}

	final int getYear() {
		return year;
	}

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

	List<OrderDO> getOrders() {
		return orders;
	}

	void set(List<OrderDO> orders, int total) {
		this.orders = orders;
		this.total = total;
	}

	/**
	 * Returns a time-only bean 24 hours (86,400,000 ms) earlier than this one.
	 */
	BeanDay getNext() {
		return new BeanDay(time - 86400000L);
	}

	@Override
	public int compareTo(BeanDay o) {
		return compareTo(o.time);
	}

	int compareTo(final long time) {
		// Compares local dates. For example, two times on the same local day compare equal.
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);
		return compareTo(cld.get(Calendar.YEAR), cld.get(Calendar.MONTH),
				cld.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Returns 1 when this bean's local date is later, 0 when equal, else -1. For example, with the
	 * same year, this month 3 against month 5 gives tmp -2, so -1 is kept.
	 */
	int compareTo(final int year, final int month, final int day) {
		int i = -1;
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(time);

		int tmp = cld.get(Calendar.YEAR) - year;
		if (tmp >= 0) {
			if (tmp > 0) {
				i = 1;
			} else {
				tmp = cld.get(Calendar.MONTH) - month;
				if (tmp >= 0) {
					if (tmp > 0) {
						i = 1;
					} else {
						tmp = cld.get(Calendar.DAY_OF_MONTH) - day;
						if (tmp >= 0) {
							i = (tmp > 0 ? 1 : 0);
						}
					}
				}
			}
		}

		return i;
	}
}
