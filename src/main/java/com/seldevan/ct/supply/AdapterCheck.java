/*
 * Backs a list of check records, with each row showing the store name and a formatted time. The
 * adapter owns its list, and callers swap its whole contents through replaceCheckRs, which also
 * redraws the list.
 */
package com.seldevan.ct.supply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

final class AdapterCheck extends BaseAdapter {
	
	private LayoutInflater _inf;
	/**
	 * Starts empty, so getCount is zero before the first replace.
	 */
	private List< CheckDO > _checks = new ArrayList< CheckDO >();
	
	
	AdapterCheck( Context mContext ) {
		_inf = LayoutInflater.from( mContext );
	}
	
	
	
	@Override
	public int getCount() {
		return _checks.size();
	}
	
	
	@Override
	public CheckDO getItem( int position ) {
		return _checks.get( position );
	}
	
	
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	
	@Override
	public View getView( int position, View v, ViewGroup parent ) {
		ViewHolder holder;
		// A new row inflates and caches its views; a recycled row reuses the holder stored in its
		// tag.
		if ( v == null ) {
			v = _inf.inflate( R.layout.supplier_store_item_check, null );
			holder = new ViewHolder();
			v.setTag( holder );
			
			holder.tvStore = ( TextView )v.findViewById( R.id.ssic_tv_store );
			holder.tvTime = ( TextView )v.findViewById( R.id.ssic_tv_time );
		} else {
			holder = ( ViewHolder )v.getTag();
		}
		CheckDO check = _checks.get( position );
		// A check without a store shows an empty name instead of failing.
		holder.tvStore.setText( ( check.getStore() != null ) ? check.getStore().getName() : "" );
		holder.tvTime.setText( MyUtils.getTimeText( check.getTime() ) );
		
		return v;
	}
	
	
	
	/**
	 * Clears the list and then copies the references from checks, so later changes to the caller's
	 * list do not show here. An empty argument empties the list view.
	 */
	void replaceCheckRs( List< CheckDO > checks ) {
		_checks.clear();
		_checks.addAll( checks );
		notifyDataSetChanged();
	}
	
	
	
	private class ViewHolder {
		TextView tvStore, tvTime;
	}
	
}
