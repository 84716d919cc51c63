/*
 * Renders a vertical list of named items with one highlighted selection. The selected row gets a
 * white background and app-colour text, while other rows get a brown background and white text.
 * Any type implementing IAdapterLeft can be listed. The selected index lives in the adapter and
 * changes through setSelectedPosition, which redraws and returns the chosen item. Bottom dividers
 * are hidden on the last row and on the row just above the selection.
 */
package com.seldevan.ct.supply;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.store.R;

import java.util.List;

public final class AdapterLeft< T extends AdapterLeft.IAdapterLeft > extends BaseAdapter {
	
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int _posiChecked;
	private int posiLast, ctApp, ctWhite;
	private LayoutInflater _inf;
	private List< T > _data;
	
	
	public AdapterLeft( Context mContext, List< T > data ) {
		_inf = LayoutInflater.from( mContext );
		_data = data;
		final Resources mResources = mContext.getResources();
		ctApp = mResources.getColor( R.color.app_style );
		ctWhite = mResources.getColor( com.seldevan.common.R.color.white );
		// Computed once, so the divider rule relies on the list length at construction. For an
		// empty list it is -1 and matches no row.
		posiLast = data.size() - 1;
	}
	
	
	
	@Override
	public int getCount() {
		return _data.size();
	}
	
	
	@Override
	public T getItem( int position ) {
		return _data.get( position );
	}
	
	
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	
	@Override
	public View getView( int position, View v, ViewGroup parent ) {
		ViewHolder holder;
		if ( v == null ) {
			v = _inf.inflate( com.vellerix.manage.R.layout.item_left, null );
			holder = new ViewHolder();
			v.setTag( holder );
			
			holder.tvName = ( TextView )v.findViewById( com.vellerix.manage.R.id.il_tv_name );
			holder.vOffline = v.findViewById( com.vellerix.manage.R.id.il_tv_offline );
			holder.vAll = v.findViewById( com.vellerix.manage.R.id.il_v );
			holder.vLineBottom = v.findViewById( com.vellerix.manage.R.id.il_line_bottom );
		} else {
			holder = ( ViewHolder )v.getTag();
		}
		final T item = getItem( position );
		final boolean isChecked = position == _posiChecked;
		if ( isChecked ) {
			holder.tvName.setTextColor( ctApp );
			holder.vAll.setBackgroundResource( com.seldevan.common.R.color.white );
		} else {
			holder.vAll.setBackgroundResource( com.vellerix.manage.R.color.brown1 );
			holder.tvName.setTextColor( ctWhite );
		}
		// For example, with 5 items and selection 2, row 1 hides its divider because 1+1 equals 2,
		// and row 4 hides its divider as the last row.
		if ( position == posiLast ||
				position + 1 == _posiChecked ) {
			holder.vLineBottom.setVisibility( View.GONE );
		} else {
			holder.vLineBottom.setVisibility( View.VISIBLE );
		}
		
		holder.tvName.setText( item.getName() );
		// status 2 marks an offline item
		holder.vOffline.setVisibility( item.getStatus() != 2 ? View.GONE : View.VISIBLE );
		
		return v;
	}
	
	
	/**
	 * Returns the item at the new position, so a caller can store the selection and act on it in
	 * one call.
	 */
	public T setSelectedPosition( int position ) {
		_posiChecked = position;
		notifyDataSetChanged();
		return getItem( position );
	}
	
	
	private class ViewHolder {
		TextView tvName;
		View vOffline, vAll, vLineBottom;
	}
	
	
	public static interface IAdapterLeft {
		String getName();
		byte getStatus();
	}
	
}
