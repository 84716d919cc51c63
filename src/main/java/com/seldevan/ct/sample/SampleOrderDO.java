/*
 * Models one sample order for display: built from server JSON, created locally as a new order, or
 * holding only no-order span text. The JSON path turns each food entry into a label string and
 * each status object into a Status, and getMealResid maps the meal code to a string resource.
 */
package com.seldevan.ct.sample;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SampleOrderDO {
	static final byte STATUS_NEW = 0;
	static final byte STATUS_TAKEN = 4;
	static final byte STATUS_BOX = 7;
	static final byte STATUS_DESTROY = 9;
	private long id;
	private byte meal;
	private StringBuilder noOrderSpan;
	private ArrayList<String> ogs;
	private List<Status> statuses;

	SampleOrderDO(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		// mealNew wins when positive; otherwise meal is used, and both absent gives 0.
		byte mealNew = (byte) BbgJSONUtil.getInt(jo, "mealNew", 0);
		if (mealNew <= 0) {
			mealNew = (byte) BbgJSONUtil.getInt(jo, "meal", 0);
		}
		meal = mealNew;
		JSONArray jaOgs = BbgJSONUtil.getJSONArray(jo, "ogs");
		int len = jaOgs.length();
		ogs = new ArrayList<String>(len);
		// Each entry is [name, grams or null, maker array]; e.g. ["Rice","50",["A","B"]] becomes
		// "Rice-50g, " plus the maker label and "A, B". An entry that throws is skipped, so ogs
		// can be shorter than the array.
		for (int i = 0; i < len; i++) {
			try {
				StringBuilder sbOgs = new StringBuilder();
				JSONArray jaOg = jaOgs.getJSONArray(i);
				sbOgs.append(jaOg.getString(0));
				if (!jaOg.isNull(1)) {
					sbOgs.append("-").append(jaOg.getString(1)).append("g");
				}
				if (jaOg.length() > 2) {
					sbOgs.append(", ").append(MyUtils.getString(R.string.sample_maker));
					JSONArray jaMaker = jaOg.getJSONArray(2);
					int lenMaker = jaMaker.length();
					for (int j = 0; j < lenMaker; j++) {
						sbOgs.append(jaMaker.get(j)).append(", ");
					}
					// Drops the trailing ", " left after the last maker.
					sbOgs.delete(sbOgs.length() - 2, sbOgs.length());
				}
				ogs.add(sbOgs.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONArray jaStatus = BbgJSONUtil.getJSONArray(jo, "status");
		len = jaStatus.length();
		statuses = new ArrayList<Status>(len);
		for (int i = 0; i < len; i++) {
			statuses.add(new Status(BbgJSONUtil.getJSONObjectAt(jaStatus, i)));
		}
	}

	/**
	 * New local order with a single STATUS_NEW status stamped with the current user's name and
	 * time.
	 */
	SampleOrderDO(long id, byte meal, ArrayList<String> ogs) {
		this.id = id;
		this.meal = meal;
		this.ogs = ogs;
		statuses = new ArrayList<SampleOrderDO.Status>();
		statuses.add(new Status());
	}

	/**
	 * Span-only row: id and meal stay 0, and ogs and statuses stay null.
	 */
	SampleOrderDO(StringBuilder noOrderSpan) {
		this.noOrderSpan = noOrderSpan;
	}

	/**
	 * One status step: code, editor name and time in milliseconds.
	 */
	class Status {
		private byte status;
		private String editor;
		private long time;

		private Status() {
			this.status = STATUS_NEW;
			this.editor = MainDO.getIns().getMyName();
			this.time = System.currentTimeMillis();
		}

		private Status(JSONObject jo) {
			status = (byte) BbgJSONUtil.getInt(jo, "status", 0);
			editor = BbgJSONUtil.getString(jo, "editor");
			time = BbgJSONUtil.getLong(jo, "time", 0);
		}

		final int getStatusResid() {
			// Every status code falls to default and is returned unchanged.
			switch (status) {
			default:
				return status;
			}
		}

		final String getEditor() {
			return editor;
		}

		final long getTime() {
			return time;
		}

		final byte getStatus() {
			return status;
		}
	};

	final long getId() {
		return id;
	}

	final byte getMeal() {
		return meal;
	}

	final int getMealResid() {
		// Only the exact values 1, 2 and 4 map to meal names; 0 or a combined value such as 3 gets
		// the empty string resource.
		switch (meal) {
		case Meal.BREAKFAST:
			return R.string.breakfast;
		case Meal.LUNCH:
			return R.string.lunch;
		case Meal.DINNER:
			return R.string.dinner;
		default:
			return com.seldevan.common.R.string.empty;
		}
	}

	final StringBuilder getNoOrderSpan() {
		return noOrderSpan;
	}

	final ArrayList<String> getOgs() {
		return ogs;
	}

	final List<Status> getStatuses() {
		return statuses;
	}

}
