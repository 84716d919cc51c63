/*
 * Lists organizations for supply statistics, with each row showing the name plus an order count
 * and total looked up by the organization's id. The statistics map can be swapped through
 * changeMapRs when new results arrive, and rows without an entry show zeros. Tapping a row hands
 * the current object and the tapped organization to ActStatSupplyCustomer, in an order set by
 * _isCurAsSupplier, and then starts that activity.
 */
package com.seldevan.ct.supply;

import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.manage.app.DpmDOBase;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterStatSupply< T extends DpmDOBase > extends BaseAdapter {
	
	public static interface IOrg {
		long getId();
		String getName();
	}
	
	
	private LayoutInflater _inf;
	private Context _context;
	private List< T > _orgs;
	/**
	 * Starts empty, so every row shows zeros until changeMapRs is called.
	 */
	private LongSparseArray< WdQueryDay.BeanStatRs > _mapRs = new LongSparseArray< WdQueryDay.BeanStatRs >();
	private SupplierInDO _cur;
	private boolean _isCurAsSupplier;
	
	
	AdapterStatSupply( Context mContext, SupplierInDO cur, List< T > orgs, boolean isCurAsSupplier ) {
		_context = mContext;
		_inf = LayoutInflater.from( mContext );
		_orgs = orgs;
		_cur = cur;
		_isCurAsSupplier = isCurAsSupplier;
	}
	
	
	
	/**
	 * Keeps the passed map itself rather than a copy, and redraws.
	 */
	public void changeMapRs( LongSparseArray< WdQueryDay.BeanStatRs > mapRs ) {
		_mapRs = mapRs;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return _orgs.size();
	}
	
	
	@Override
	public T getItem( int position ) {
		return _orgs.get( position );
	}
	
	
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	
	@Override
	public View getView( int position, View v, ViewGroup parent ) {
		ViewHolder holder;
		if ( v == null ) {
			holder = new ViewHolder();
			v = _inf.inflate( R.layout.supply_stat_item, null );
			v.setTag( holder );
			holder.tvName = ( TextView )v.findViewById( R.id.ssi_tv_name );
			holder.tvAddr = ( TextView )v.findViewById( R.id.ssi_tv_addr );
			holder.tvNum = ( TextView )v.findViewById( R.id.ssi_tv_num );
			holder.tvTotal = ( TextView )v.findViewById( R.id.ssi_tv_total );
		} else {
			holder = ( ViewHolder )v.getTag();
		}
		final T org = _orgs.get( position );
		holder.tvName.setText( org.getName() );
		// Looked up by the organization's id; an organization with no entry shows "0" for both the
		// count and the total.
		final WdQueryDay.BeanStatRs statRs = _mapRs.get( org.getId() );
		if ( statRs != null ) {
			holder.tvNum.setText( Integer.toString( statRs.getNum() ) );
			holder.tvTotal.setText( MyUtils.getMoneyNum( statRs.getTotal() ) );
		} else {
			holder.tvNum.setText( "0" );
			holder.tvTotal.setText( "0" );
		}
		
		// The listener is replaced on every bind, so a recycled row opens the organization it
		// currently shows.
		v.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View vClick ) {
				// When the current object acts as supplier it goes in the first slot and the
				// tapped organization in the second; otherwise the order is reversed.
				if ( _isCurAsSupplier ) {
					ActStatSupplyCustomer.set( _cur, org );
				} else {
					ActStatSupplyCustomer.set( org, _cur );
				}
				_context.startActivity( new Intent( _context, ActStatSupplyCustomer.class ) );
			}
		} );
		
		return v;
	}
		
		
	private class ViewHolder {
		TextView tvName, tvAddr, tvNum, tvTotal;
	}
	
}
