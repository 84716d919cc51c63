/*
 * Adds to the department base a per-day map of meat certificate strings. The map is an Android
 * SparseArray created on the first setMeatCers call; until then, or for a day with no entry,
 * getMeatCer returns null.
 */
package com.seldevan.ct.supply;

import android.util.SparseArray;

import com.seldevan.manage.app.DpmDOBase;

import org.json.JSONObject;

public abstract class SupplierBaseDO extends DpmDOBase {
	private SparseArray<String> meatCers;

	protected SupplierBaseDO(JSONObject jo) {
		super(jo);
	}

	protected SupplierBaseDO(long id, String departmentName, String tel) {
		super(id, departmentName, tel);
	}

	public String getMeatCer(int day) {
		return meatCers != null ? meatCers.get(day) : null;
	}

	public void setMeatCers(int day, String meatCer) {
		if (meatCers == null) {
			meatCers = new SparseArray<String>();
		}
		// Setting the same day again replaces its certificate.
		meatCers.put(day, meatCer);
	}

}
