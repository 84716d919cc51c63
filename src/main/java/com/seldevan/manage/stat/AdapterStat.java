/*
 * Shows each BeanStat as a row with its name, result and time span. The query link opens a
 * DialogQuery; if the chosen span already has a cached result the row is only redrawn, otherwise
 * MainTabStat is asked to fetch it for that stat. Tapping a feedback row opens ActFeedbackStat.
 * Listeners are attached once per inflated view and read holder.stat when clicked, so recycled
 * views act on whatever stat they show now.
 */
package com.seldevan.manage.stat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.widget.DialogQuery;
import com.seldevan.manage.feedback.ActFeedbackStat;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterStat extends BaseAdapter
{
	private List<BeanStat> _list;
	private LayoutInflater _inf;
	private MainTabStat _mainTabStat;
	
	AdapterStat(MainTabStat mainTabStat, List<BeanStat> list)
	{
		_inf = LayoutInflater.from(mainTabStat.getContext());
		_list = list;
		_mainTabStat = mainTabStat;
	}

	@Override
	public int getCount()
	{
		return _list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	private class ViewHolder
	{
		TextView tvName, tvNum, tvTime;
		BeanStat stat;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		final BeanStat stat = _list.get(position);
		final ViewHolder holder;
		if(v == null)
		{
			holder = new ViewHolder();
			v = _inf.inflate(R.layout.stat_fg_item, null);
			v.setTag(holder);
			holder.tvName = (TextView) v.findViewById(R.id.sfi_tv_name);
			holder.tvNum = (TextView) v.findViewById(R.id.sfi_tv_num);
			holder.tvTime = (TextView) v.findViewById(R.id.sfi_tv_time);
			
			// Built only for a new view; binding a stat is done by holder.stat below, not by a new
			// listener.
			v.findViewById(R.id.sfi_tv_query).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					// Read at click time and held for the dialog, so the answer goes to the stat
					// shown when the dialog opened even if the row is rebound meanwhile.
					final BeanStat stat = holder.stat;
					new DialogQuery(_mainTabStat.getContext(), holder.tvName.getText(), new DialogQuery.OnQueryListener() {
						@Override
						public void query(long timeBegin, long timeEnd)
						{
							// true means the span was seen before and its result restored; false
							// means the span was switched and its result must be requested by
							// type.
							if(stat.setTimeSpan(timeBegin, timeEnd)) notifyDataSetChanged();
							else switch(stat.getType())
							{
								case BeanStat.TYPE_MONEY: _mainTabStat.rqMoney(stat); break;
								case BeanStat.TYPE_FEEDBACK: _mainTabStat.rqFeedback(stat); break;
							}
						}
					});
				}
			});
			
			v.findViewById(R.id.sfi_v_cont).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					final BeanStat stat = holder.stat;
					// Only feedback rows react; a money row tap does nothing.
					switch(stat.getType())
					{
						case BeanStat.TYPE_FEEDBACK: _mainTabStat.startActivity(new Intent(
								_mainTabStat.getContext(), ActFeedbackStat.class)); break;
					}
				}
			});
		}
		else holder = (ViewHolder) v.getTag();
		// Set on every bind, new or recycled, since the listeners read it.
		holder.stat = stat;
		
		holder.tvName.setText(stat.getName());
		holder.tvNum.setText(stat.getResult());
		holder.tvTime.setText(stat.getTimeSpanText());
		return v;
	}
}
