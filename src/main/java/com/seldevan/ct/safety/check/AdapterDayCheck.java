/*
 * Renders each day bucket of the activity's shared list. A queried day shows its record count and
 * a nested AdapterCheck list. An unqueried placeholder shows a query button and an other-day
 * button, both of which call back into ActCheckLog.
 */
package com.seldevan.ct.safety.check;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterDayCheck extends BaseAdapter {
	private LayoutInflater _inflater;
	private ActCheckLog _actCheckLog;
	private List<BeanDayCheck> _listDay;

	AdapterDayCheck(ActCheckLog mContext, List<BeanDayCheck> listDay) {
		_actCheckLog = mContext;
		_inflater = LayoutInflater.from(mContext);
		_listDay = listDay;
	}

	public int getCount() {
		return _listDay.size();
	}

	public Object getItem(int position) {
		return _listDay.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		final BeanDayCheck day = _listDay.get(position);

		if (v == null) {
			holder = new ViewHolder();

			v = _inflater.inflate(R.layout.check_item_day, null);
			v.setTag(holder);

			holder.tvDay = (TextView) v.findViewById(R.id.oid_tv_day);
			holder.tvNum = (TextView) v.findViewById(R.id.oid_tv_num);
			holder.tvQuery = (TextView) v.findViewById(R.id.oid_tv_query);
			holder.tvOtherDay = (TextView) v
					.findViewById(R.id.oid_tv_other_day);
			holder.lvCheck = (ListView) v.findViewById(R.id.oid_lv_order);
			holder.vRs = v.findViewById(R.id.oid_v_rs);
		} else
			holder = (ViewHolder) v.getTag();

		// 当天日期
		holder.tvDay.setText(MyUtils.getFormatDateNoTime(day.getTime()));

		List<CheckLogDO> checks = day.getChecks();
		// A non-null checks list is the only marker of a queried day; an empty list still counts
		// as queried and shows 0.
		if (checks != null) { // 已查询的记录,设置list
			holder.vRs.setVisibility(View.VISIBLE);
			holder.tvQuery.setVisibility(View.GONE);
			holder.tvOtherDay.setVisibility(View.GONE);
			// A fresh AdapterCheck is built on every bind, which is how cached user names get
			// picked up after ActCheckLog.notifyDataSetChanged.
			holder.lvCheck.setAdapter(new AdapterCheck(_actCheckLog, day));
			holder.tvNum.setText(Integer.toString(checks.size()));
		} else { // 未查询,设置查询按钮
			// Detaching the adapter keeps a recycled row from showing another day's records.
			holder.lvCheck.setAdapter(null);
			holder.vRs.setVisibility(View.GONE);
			holder.tvQuery.setVisibility(View.VISIBLE);
			holder.tvOtherDay.setVisibility(View.VISIBLE);

			holder.tvQuery.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// query takes the 1-based index that rqGetAll expects, while
					// showDialogDayCheck below takes the 0-based position.
					_actCheckLog.query(day, position + 1);
				}
			});
			holder.tvOtherDay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_actCheckLog.showDialogDayCheck(day, position);
				}
			});
		}

		return v;
	}

	private class ViewHolder {
		TextView tvDay; // 日期
		TextView tvNum; // 数量
		ListView lvCheck;

		View vRs; // 订单查询结果
		TextView tvQuery;
		TextView tvOtherDay;
	}
}
