/*
 * Binds a list of day entries to rows, each showing the formatted date plus either that day's
 * orders or two buttons that call back into ActShopBuyShop. When a day's order list is non-null,
 * the row shows a nested ListView backed by a new AdapterOrder, with the order count and total.
 * When it is null, the row shows the query and other-day buttons instead. The order-time mode and
 * today's day value are held here and handed to each AdapterOrder.
 */
package com.seldevan.ct.shopBuyLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.Calendar;
import java.util.List;

/**
 * 按天的适配器
 */
final class AdapterDay extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<BeanDay> _listDay;
	private ActShopBuyShop _actShopBuyShop;
	/**
	 * Always the inverse of the isModeGotGoods flag passed in, and read each time getView builds
	 * an AdapterOrder.
	 */
	private boolean _isModeOrderTime;// true:订餐时间 false:取货时间
	/**
	 * Computed once in the constructor, so later comparisons use the day on which the adapter was
	 * created.
	 */
	private int _today;
	private boolean _isCanteen;// true：食堂

	/**
	 * 
	 * @param isModeGotGoods
	 *            true:取货时间 false:订餐时间
	 * @param isCanteen
	 *            true：食堂
	 */
	AdapterDay(ActShopBuyShop context, List<BeanDay> listDay,
			boolean isModeGotGoods, boolean isCanteen) {
		super();
		_actShopBuyShop = context;
		this._inflater = LayoutInflater.from(context);
		this._listDay = listDay;
		_isModeOrderTime = !isModeGotGoods;
		_today = MyUtils.getDay(Calendar.getInstance());
		_isCanteen = isCanteen;
	}

	/**
	 * false:订餐时间 true:取货时间
	 */
	void setModeGotGoods(boolean isModeGotGoods) {
		_isModeOrderTime = !isModeGotGoods;
	}

	@Override
	public int getCount() {
		return _listDay.size();
	}

	@Override
	public Object getItem(int position) {
		return _listDay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a day.
		return position;
	}

	private class ViewHolder {
		View vRs;
		TextView tvAsk;
		TextView tvDay, tvNum, tvTotal, tvQuery, tvOtherDay;
		ListView lvOrder;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final BeanDay day = _listDay.get(position);
		// A recycled row reuses the ViewHolder stored in its tag, which skips the findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = _inflater.inflate(R.layout.order_item_day, null);
			convertView.setTag(holder);
			holder.tvDay = (TextView) convertView.findViewById(R.id.oid_tv_day);
			holder.tvNum = (TextView) convertView.findViewById(R.id.oid_tv_num);
			holder.tvTotal = (TextView) convertView
					.findViewById(R.id.oid_total);
			holder.tvQuery = (TextView) convertView
					.findViewById(R.id.oid_tv_query);
			holder.tvOtherDay = (TextView) convertView
					.findViewById(R.id.oid_tv_other_day);
			holder.lvOrder = (ListView) convertView
					.findViewById(R.id.oid_lv_order);
			holder.vRs = convertView.findViewById(R.id.oid_v_rs);
			holder.tvAsk = (TextView) convertView.findViewById(R.id.oid_tv_ask);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvDay.setText(MyUtils.getFormatDateNoTime(day.getTime()));
		List<OrderDO> orders = day.getOrders();
		// Each branch sets the visibility of every toggled view, because a recycled row may arrive
		// in the other branch's state.
		if (orders != null) {
			holder.vRs.setVisibility(View.VISIBLE);
			holder.tvQuery.setVisibility(View.GONE);
			holder.tvOtherDay.setVisibility(View.GONE);
			// The fourth argument is true whenever this day's value differs from the one captured
			// at construction.
			holder.lvOrder.setAdapter(new AdapterOrder(_actShopBuyShop, day,
					_isModeOrderTime, day.getDayValue() != _today, _isCanteen));
			holder.tvNum.setText(Integer.toString(orders.size()));
			holder.tvTotal.setText(MyUtils.getMoneyWithLabel(day.getTotal()));
			holder.tvAsk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUtils.showDialogRsNoCodeBbg(_actShopBuyShop,
							"规划：如果发现该商户这一天的订单有问题，可以询问商户原因，或者是发整改通知等");
				}
			});
		} else {
			// Clearing the adapter stops a recycled row from still showing another day's orders.
			holder.lvOrder.setAdapter(null);
			holder.vRs.setVisibility(View.GONE);
			holder.tvQuery.setVisibility(View.VISIBLE);
			holder.tvOtherDay.setVisibility(View.VISIBLE);
			holder.tvQuery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listeners capture this bind's day and position; query receives position
					// + 1, while showDialogDayCheck receives the position unchanged.
					_actShopBuyShop.query(day, position + 1);
				}
			});
			holder.tvOtherDay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_actShopBuyShop.showDialogDayCheck(day, position);
				}
			});
		}

		return convertView;
	}
}
