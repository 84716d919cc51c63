/*
 * Holds shared in-memory sample data: per-key lists of sample orders with no-order day spans
 * sorted by begin, plus new and taken meal orders as JSON keyed by sid with a count of taken
 * entries. Days travel as packed ints made by getDay and read back by getCalendar and appendDay.
 * Logout clears the orders, spans and both JSON maps.
 */
package com.seldevan.ct.sample;

import android.util.SparseArray;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LogicSample {
	// start Meal
	private JSONObject ordersNew;
	private JSONObject ordersTaken;
	private int numTaken;
	// end Meal
	// start Order
	private SparseArray<List<SampleOrderDO>> orders;
	/**
	 * Pairs {begin, end} in packed day form; reset to null whenever the orders are replaced.
	 */
	private int[][] _noOrderSpan;
	// end Order

	private LogicSample() {
		MainDO.getIns().addLoginOutWatcher(new MainDOBase.LoginOutWatcher() {
			@Override
			public void loginOut() {
				orders = null;
				_noOrderSpan = null;
				ordersNew = ordersTaken = null;
			}
		});
	}

	private static LogicSample ins;

	static LogicSample getIns() {
		if (ins == null) {
			ins = new LogicSample();
		}
		return ins;
	}

	// start Order
	final SparseArray<List<SampleOrderDO>> getOrders() {
		return orders;
	}

	final void setOrders(SparseArray<List<SampleOrderDO>> orders) {
		this.orders = orders;
		_noOrderSpan = null;// the spans belong to the shop whose orders these are
	}

	/**
	 * Encodes the date as (year - 2000) * 10000 + month * 100 + day, with the month zero-based.
	 */
	int getDay(Calendar cld) {
		// Example: year offset 24, MONTH 2, DATE 5 gives 240000 + 200 + 5 = 240205.
		return (cld.get(Calendar.YEAR) - 2000) * 10000 + cld.get(Calendar.MONTH) * 100 + cld.get(Calendar.DATE);
	}

	/**
	 * Inverts getDay: 240205 splits into 24, 2 and 5; the time of day stays at the current time.
	 */
	Calendar getCalendar(int day) {
		Calendar cld = Calendar.getInstance();
		int year = day / 10000;
		day = day % 10000;
		int month = day / 100;
		day = day % 100;
		cld.set(2000 + year, month, day);
		return cld;
	}

	void appendCalendarDay(StringBuilder sbDay, Calendar cld) {
		sbDay.append(cld.get(Calendar.YEAR)).append("-").append(cld.get(Calendar.MONTH) + 1).append("-").append(cld.get(Calendar.DATE));
	}

	/**
	 * Same split as getCalendar, printing the month one-based without zero padding.
	 */
	void appendDay(StringBuilder sbDay, int day) {
		int year = day / 10000;
		day = day % 10000;
		int month = day / 100;
		day = day % 100;
		sbDay.append(2000 + year).append("-").append(month + 1).append("-").append(day);
	}

	/**
	 * Insertion step: the array grows by one, and spans with a larger begin shift right until a
	 * smaller or equal begin or index 0 is reached. Example: begins 10 and 30 plus 20 moves 30 to
	 * index 2 and stores 20 at index 1.
	 */
	void addNoOrderSpan(int dayBegin, int dayEnd) {
		if (_noOrderSpan != null) {
			int len = _noOrderSpan.length;
			_noOrderSpan = Arrays.copyOf(_noOrderSpan, len + 1);
			// keep the spans sorted by their begin day
			while (true) {
				switch (len) {
				case 0:
					_noOrderSpan[len] = new int[] { dayBegin, dayEnd };
					return;
				default:
					if (_noOrderSpan[len - 1][0] > dayBegin) {
						_noOrderSpan[len] = _noOrderSpan[--len];
					} else {
						_noOrderSpan[len] = new int[] { dayBegin, dayEnd };
						return;
					}
				}
			}
		} else {
			_noOrderSpan = new int[1][2];
			_noOrderSpan[0] = new int[] { dayBegin, dayEnd };
		}
	}

	/**
	 * Returns the first span strictly containing day; a day equal to a begin or end does not
	 * match.
	 */
	int[] isInNoOrderSpan(int day) {
		if (_noOrderSpan != null) {
			for (int[] span : _noOrderSpan) {
				if (day > span[0] && day < span[1]) {
					return span;
				}
			}
		}
		return null;
	}

	// end Order

	// start Meal
	final JSONObject getOrdersNew() {
		return ordersNew;
	}

	final void setOrdersNew(JSONObject ordersNew) {
		this.ordersNew = ordersNew;
	}

	final JSONObject getOrdersTaken() {
		return ordersTaken;
	}

	final int getNumTaken() {
		return numTaken;
	}

	final void setNumTaken(int numTaken) {
		this.numTaken = numTaken;
	}

	/**
	 * numTaken becomes the sum of all array lengths, e.g. arrays of 3 and 2 give 5.
	 */
	final void setOrdersTaken(JSONObject ordersTaken) {
		this.ordersTaken = ordersTaken;
		int numAll = 0;
		for (Iterator<String> itr = ordersTaken.keys(); itr.hasNext();) {
			int numThis = BbgJSONUtil.getJSONArray(ordersTaken, itr.next()).length();
			numAll += numThis;
		}
		numTaken = numAll;
	}

	/**
	 * Removes the sid entry from ordersNew first; it is stored in ordersTaken and counted only
	 * when ordersTaken exists, which is also the only case returning true.
	 */
	final boolean moveToTaken(String sid) {
		boolean moved = false;
		JSONArray jaShop = (JSONArray) ordersNew.remove(sid);
		if (ordersTaken != null) {
			try {
				ordersTaken.put(sid, jaShop);
				numTaken += jaShop.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			moved = true;
		}
		return moved;
	}

	// end Meal
}
