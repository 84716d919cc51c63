/*
 * Renders production-date and shelf-life lines for one goods item as a nested list. Each row is
 * one text built by GoodsProdDayDO.getText from two resource labels and the item's unit. The
 * labels are read from resources once, when the adapter is built.
 */
package com.seldevan.ct.supply;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.util.List;

final class AdapterProdDay extends BaseAdapter {
	
	private LayoutInflater _inf;
	private List< GoodsProdDayDO > _prodDays;
	
	private String _tProdDay, _tKeep, _unit;
	
	
	
	public AdapterProdDay( LayoutInflater inf, List< GoodsProdDayDO > prodDays, String unit ) {
		_inf = inf;
		_prodDays = prodDays;
		_unit = unit;
		
		// The inflater's own context supplies the resources, so no separate Context is needed.
		Resources res = inf.getContext().getResources();
		_tProdDay = res.getString( R.string.prod_day );
		_tKeep = res.getString( R.string.prod_keep );
	}
	
	
	@Override
	public int getCount() {
		return _prodDays.size();
	}

	
	@Override
	public Object getItem( int position ) {
		return _prodDays.get( position );
	}

	
	@Override
	public long getItemId( int position ) {
		return position;
	}

	
	@Override
	public View getView( int position, View v, ViewGroup parent ) {
		if ( v == null ) {
			// The root of simple_list_item_1 is a TextView, which makes the cast below valid;
			// recycled rows are reused as they are.
			v = _inf.inflate( android.R.layout.simple_list_item_1, null );
		}
		( ( TextView )v ).setText( _prodDays.get( position ).getText( _tProdDay, _tKeep, _unit ) );
		return v;
	}
	
}
