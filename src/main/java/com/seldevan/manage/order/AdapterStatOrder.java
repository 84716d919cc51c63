/*
 * Feeds orders to an order-statistics list. Each row shows the serial number, the order time
 * without the year, the status, the expected delivery time, the buyer's name, the phone split into
 * two parts and the address. The shop view is shown and the goods line hidden on every row. Rows
 * are recycled through a ViewHolder stored as the view tag.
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

import java.util.List;

/** 订单统计列表的条目
 * <br>展示: sn, name, tel, addr, orderTime, status, expe */
public final class AdapterStatOrder extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<OrderBean> mData;

	public AdapterStatOrder(final Context context, final List<OrderBean> data) {
		mData = data;
		// A null context leaves mInflater null, so getView would fail as soon as it has to inflate
		// a new row.
		if (context != null)
			mInflater = LayoutInflater.from(context);
	}

	/**
	 * This only swaps the list; the caller must call notifyDataSetChanged for the view to refresh.
	 */
	public void setData(final List<OrderBean> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the order bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_order_stat, null);

			viewHolder.vShop = convertView.findViewById(R.id.iol_v_shop);
			viewHolder.tvSn = (TextView) convertView.findViewById(R.id.iol_tv_sn);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_name);
			viewHolder.tvTel7 = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_phone_7);
			viewHolder.tvTel4 = (TextView) convertView.findViewById(R.id.id_order_item_tv_client_phone_4);
			viewHolder.tvAddr = (TextView) convertView.findViewById(R.id.id_order_item_tv_order_addr);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.id_order_item_tv_date);
			viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.id_order_item_tv_status);
			viewHolder.tvCourTime = (TextView) convertView.findViewById(R.id.oi_tv_cour_time);
			viewHolder.tvGoods = (TextView) convertView.findViewById(R.id.iol_tv_goods);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final OrderBean bean = mData.get(position);
		// Joining with an empty string turns the int serial number into text, since setText on a
		// bare int would treat it as a resource id.
		viewHolder.tvSn.setText("" + bean.getSn());
		viewHolder.timeTextView.setText(MyUtils.getFormatDateNoYear(bean.getOrderTime()));
		viewHolder.statusTextView.setText(bean.getStatusResid());

		// The time is cleared when empty so that a recycled row does not keep the previous order's
		// time.
		if (MyUtils.unempty(bean.getTimeExpe()))
			viewHolder.tvCourTime.setText(bean.getTimeExpe());
		else
			viewHolder.tvCourTime.setText("");

		initForNormal(viewHolder, bean);

		return convertView;
	}

	private void initForNormal(final ViewHolder viewHolder, final OrderBean bean) {
		viewHolder.vShop.setVisibility(View.VISIBLE);
		viewHolder.tvGoods.setVisibility(View.GONE);

		viewHolder.tvName.setText(bean.getName());
		final String phoneNum = bean.getTel();
		// 电话号码拆分为前段和末四位分别展示
		if (phoneNum.length() > 4) {
			viewHolder.tvTel7.setText(phoneNum.substring(0, phoneNum.length() - 4));
			viewHolder.tvTel4.setText(phoneNum.substring(phoneNum.length() - 4));
		} else {
			viewHolder.tvTel7.setText("");
			viewHolder.tvTel4.setText(phoneNum);
		}
		viewHolder.tvAddr.setText(bean.getAddr());
	}

	private class ViewHolder {
		private View vShop;
		private TextView tvSn;
		private TextView timeTextView;// 订单时间
		private TextView statusTextView;// 订单状态
		private TextView tvName;
		private TextView tvTel7;
		private TextView tvTel4;
		private TextView tvAddr;
		private TextView tvCourTime; // 配送时间
		private TextView tvGoods;
	}

}
