/*
 * Lists a store's goods, with each row showing the name, the current stock count and the unit,
 * from a list of StoreDO.BeanGoods the adapter owns. It reuses the selling list's row layout but
 * fills the stock field, and it sets the label from a string resource instead of a slash.
 */
package com.seldevan.ct.supply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

final class AdapterGoodsStore extends BaseAdapter {
	
	private LayoutInflater _inf;
	private List< StoreDO.BeanGoods > _goodses = new ArrayList< StoreDO.BeanGoods >();
	
	
	AdapterGoodsStore( Context mContext ) {
		_inf = LayoutInflater.from( mContext );
	}
	
	
	
	@Override
	public int getCount() {
		return _goodses.size();
	}
	
	
	@Override
	public StoreDO.BeanGoods getItem( int position ) {
		return _goodses.get( position );
	}
	
	
	@Override
	public long getItemId( int position ) {
		return position;
	}
	
	
	@Override
	public View getView( int position, View v, ViewGroup parent ) {
		ViewHolder holder;
		if ( v == null ) {
			v = _inf.inflate( R.layout.supplier_item_goods, null );
			holder = new ViewHolder();
			v.setTag( holder );
			
			holder.tvName = ( TextView )v.findViewById( R.id.sig_tv_name );
			holder.tvStock = ( TextView )v.findViewById( R.id.sig_tv_stock );
			holder.tvLabel = ( TextView )v.findViewById( R.id.sig_tv_label );
			holder.tvUnit = ( TextView )v.findViewById( R.id.sig_tv_unit );
			
			// The label is resolved once per newly inflated row, and recycled rows keep it.
			holder.tvLabel.setText( v.getResources().getString( R.string.store_cur ) );
		} else {
			holder = ( ViewHolder )v.getTag();
		}
		StoreDO.BeanGoods goods = _goodses.get( position );
		holder.tvName.setText( goods.getName() );
		// The count is converted to text first, because setText with a bare int would treat it as
		// a string resource id.
		holder.tvStock.setText( Integer.toString( goods.getNum() ) );
		holder.tvUnit.setText( goods.getUnit() );
		
		return v;
	}
	
	
	
	/**
	 * Replaces the contents wholesale and redraws.
	 */
	void replaceGoodses( List< StoreDO.BeanGoods > goodses ) {
		_goodses.clear();
		_goodses.addAll( goodses );
		notifyDataSetChanged();
	}
	
	
	
	private class ViewHolder {
		TextView tvName, tvLabel, tvStock, tvUnit;
	}
	
}
