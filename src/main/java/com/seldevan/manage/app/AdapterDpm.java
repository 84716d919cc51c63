/*
 * List adapter that shows one row per merchant, displaying the merchant's name.
 */
package com.seldevan.manage.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.util.List;

/**
 * 商户列表适配器
 */
public final class AdapterDpm extends BaseAdapter {

	private LayoutInflater _inf;
	/**
	 * Held by reference, so changes made to this list appear after notifyDataSetChanged.
	 */
	private List<DpmDOInBase> _dpms;

	public AdapterDpm(Context mContext, List<DpmDOInBase> dpms) {
		_inf = LayoutInflater.from(mContext);
		this._dpms = dpms;
	}

	@Override
	public int getCount() {
		return _dpms.size();
	}

	@Override
	public Object getItem(int position) {
		return _dpms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Recycled rows are reused instead of inflated again. The dpm_item layout's root must be a
		// TextView, because the row is cast to one.
		if (v == null) {
			v = _inf.inflate(R.layout.dpm_item, null);
		}
		((TextView) v).setText(_dpms.get(position).getName());
		return v;
	}
}
