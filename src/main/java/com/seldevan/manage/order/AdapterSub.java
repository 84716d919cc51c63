/*
 * Adapts an order's deduction entries to a list; each row names the deduction type and shows its
 * fee as a negative amount.
 */
package com.seldevan.manage.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

final class AdapterSub extends BaseAdapter {
	private BeanSub[] _listSub;
	private LayoutInflater _inflater;

	AdapterSub(final Context mContext, final BeanSub[] listSub) {
		_listSub = listSub;
		_inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The array must not be null.
		return _listSub.length;
	}

	@Override
	public Object getItem(int position) {
		return _listSub[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated once, and their two TextViews are cached in a ViewHolder tag that
		// recycled rows reuse.
		if (v == null) {
			holder = new ViewHolder();
			v = _inflater.inflate(R.layout.order_item_sub, null);
			holder.tvCont = (TextView) v.findViewById(R.id.ois_tv_cont);
			holder.tvNum = (TextView) v.findViewById(R.id.ois_tv_num);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		final BeanSub sub = _listSub[position];
		holder.tvCont.setText(sub.getTypeResid());
		// The minus sign goes before the labelled money text, so each fee reads as a subtraction
		// from the total.
		holder.tvNum.setText(new StringBuilder("-").append(MyUtils.getMoneyWithLabel(sub.getFee())));

		return v;
	}

	private class ViewHolder {
		TextView tvCont;
		TextView tvNum;
	}
}
