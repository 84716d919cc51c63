/*
 * Adapts the order's goods array to a list with one text row per item, each showing that item's
 * getContForItem(true) text.
 */
package com.seldevan.manage.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

final class AdapterOrderGoods extends BaseAdapter {
	private OrderGoodsBean[] _listGoods;
	private LayoutInflater _layoutInflater;

	AdapterOrderGoods(final Context mContext, final OrderGoodsBean[] listGoods) {
		_listGoods = listGoods;
		_layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The array must not be null; the row count is its length.
		return _listGoods.length;
	}

	@Override
	public Object getItem(int position) {
		return _listGoods[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// A new row is inflated without a parent, and its TextView is kept as the tag so recycled
		// rows skip the lookup.
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.item_order_goods, null);
			tv = (TextView) convertView.findViewById(R.id.iog_tv);
			convertView.setTag(tv);
		} else
			tv = (TextView) convertView.getTag();

		tv.setText(_listGoods[position].getContForItem(true));
		return convertView;
	}

}
