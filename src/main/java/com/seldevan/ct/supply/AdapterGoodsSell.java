/*
 * Lists goods for sale, with each row showing the name, then the price and unit separated by a
 * fixed slash label. The adapter owns its list, and replaceGoodses swaps the whole contents and
 * redraws.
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

final class AdapterGoodsSell extends BaseAdapter {
	
	private LayoutInflater _inf;
	private List< GoodsDO > _goodses = new ArrayList< GoodsDO >();
	
	
	AdapterGoodsSell( Context mContext ) {
		_inf = LayoutInflater.from( mContext );
	}
	
	
	
	@Override
	public int getCount() {
		return _goodses.size();
	}
	
	
	@Override
	public GoodsDO getItem( int position ) {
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
			// This row layout is shared with AdapterGoodsStore, which fills the stock field
			// instead of the price.
			v = _inf.inflate( R.layout.supplier_item_goods, null );
			holder = new ViewHolder();
			v.setTag( holder );
			
			holder.tvName = ( TextView )v.findViewById( R.id.sig_tv_name );
			holder.tvPrice = ( TextView )v.findViewById( R.id.sig_tv_price );
			holder.tvLabel = ( TextView )v.findViewById( R.id.sig_tv_label );
			holder.tvUnit = ( TextView )v.findViewById( R.id.sig_tv_unit );
			
			// The label never changes, so it is set once at inflation and recycled rows keep it.
			holder.tvLabel.setText( "/" );
		} else {
			holder = ( ViewHolder )v.getTag();
		}
		GoodsDO goods = _goodses.get( position );
		holder.tvName.setText( goods.getName() );
		// The price is formatted with a money label, so together with "/" and the unit the row
		// reads as price per unit.
		holder.tvPrice.setText( MyUtils.getMoneyWithLabel( goods.getPrice() ) );
		holder.tvUnit.setText( goods.getUnit() );
		
		return v;
	}
	
	
	
	/**
	 * Clears the list, then copies in all given goods and redraws; an empty list clears the view.
	 */
	void replaceGoodses( List< GoodsDO > goodses ) {
		_goodses.clear();
		_goodses.addAll( goodses );
		notifyDataSetChanged();
	}
	
	
	
	private class ViewHolder {
		TextView tvName, tvLabel, tvUnit, tvPrice;
	}
	
}
