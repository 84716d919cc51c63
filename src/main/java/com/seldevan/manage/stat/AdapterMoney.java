/*
 * Fills a list view with one row per org, showing its name. Rows are recycled: a view is inflated
 * only when none is passed in, and its ViewHolder is kept in the view's tag, so later calls skip
 * the findViewById lookups and only set the text.
 */
package com.seldevan.manage.stat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.DpmDOInBase;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterMoney extends BaseAdapter
{
	private List<DpmDOInBase> _orgs;
	private LayoutInflater _inf;
	
	AdapterMoney(Context mContext, List<DpmDOInBase> orgs)
	{
		_inf = LayoutInflater.from(mContext);
		_orgs = orgs;
	}

	@Override
	public int getCount()
	{
		return _orgs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _orgs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is the row id, so ids follow list order.
		return position;
	}
	
	private class ViewHolder
	{
		TextView tvName, tvNum;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		ViewHolder holder;
		if(v == null)
		{
			holder = new ViewHolder();
			// Inflated with a null parent, so the row is not attached here; the ListView adds it.
			v = _inf.inflate(R.layout.stat_item, null);
			// The holder is stored before its fields are filled; the tag keeps the same object, so
			// the later assignments are seen by recycled rows.
			v.setTag(holder);
			holder.tvName = (TextView) v.findViewById(R.id.si_tv_name);
			holder.tvNum = (TextView) v.findViewById(R.id.si_tv_num);
		}
		else holder = (ViewHolder) v.getTag();
		
		DpmDOInBase orgDO = _orgs.get(position);
		holder.tvName.setText(orgDO.getName());
		return v;
	}
}
