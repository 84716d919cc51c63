/*
 * Builds a check record from a JSON object. Its store id is matched against the given store list,
 * and a packed day number is merged with a millisecond timestamp into one Calendar.
 */
package com.seldevan.ct.supply;

import com.seldevan.common.util.BbgJSONUtil;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

final class CheckDO {
	private long id;
	private StoreDO store;
	private long uid;
	private Calendar time;
	
	CheckDO(JSONObject jo, List<StoreDO> stores) {
		id = BbgJSONUtil.getLong(jo, "id", 0);
		long storeId = BbgJSONUtil.getLong(jo, "store", 0);
		// This is a linear search by id that keeps the first match; if no store has the id, store
		// stays null.
		for (int i = 0; i < stores.size(); i++) {
			if (stores.get(i).getId() == storeId) {
				store = stores.get(i);
				break;
			}
		}
		uid = BbgJSONUtil.getLong(jo, "uid", 0);
		int day = BbgJSONUtil.getInt(jo, "day", 0);
		time = Calendar.getInstance();
		time.setTimeInMillis(BbgJSONUtil.getLong(jo, "time", 0));
		// The day number packs year, month and date as YYMMDD. For example, 240315 sets year 2024,
		// month field 3 and date 15, while the time of day still comes from the "time" millis set
		// above.
		time.set(day / 10000 + 2000, day % 10000 / 100, day % 100);
	}

	final long getId() {
		return id;
	}

	final StoreDO getStore() {
		return store;
	}

	final long getUid() {
		return uid;
	}

	final Calendar getTime() {
		return time;
	}
}
