/*
 * Fills one row per supplier in a list with the type, name, category, certificates, goods,
 * factory, missing-inspection and customer counts, the customers for the given did, and a
 * cooperation line. The constructor builds that line once as a template with "?" and "#" markers,
 * and getView fills the markers for each row. Rows are reused through a ViewHolder, so each
 * getView call sets every text field again.
 */
package com.seldevan.ct.supply.out;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.List;

final class AdapterCheck extends BaseAdapter
	{
	private Resources					_res;
	private LayoutInflater			_inf;
	private List<SupplierOutDO>	_suppliers;
	/**
	 * Passed unchanged to getCustomersForCheck for every row.
	 */
	private long						_did;
	private String						_timeCoop;

	AdapterCheck( ActSupplierOut act, List<SupplierOutDO> suppliers, long did )
		{
		_inf = LayoutInflater.from( act );
		_suppliers = suppliers;
		_res = act.getResources();
		_did = did;
		// The template has the form "<time label>:?, <sold label>:#", built once from resources so
		// that getView only performs two replacements per row.
		_timeCoop = new StringBuilder( _res.getString( R.string.sd_tv_time ) ).append( ":?, " ).append( _res.getString( R.string.supplier_order_by_time_sold ) ).append( ":#" ).toString();
		}

	@Override
	public int getCount()
		{
		return _suppliers.size();
		}

	@Override
	public SupplierOutDO getItem( int position )
		{
		return _suppliers.get( position );
		}

	@Override
	public long getItemId( int position )
		{
		return position;
		}

	@Override
	public View getView( int position, View v, ViewGroup parent )
		{
		ViewHolder holder;
		if ( v == null )
			{
			v = _inf.inflate( R.layout.supplier_item_check, null );
			holder = new ViewHolder();
			v.setTag( holder );

			holder.tvType = (TextView) v.findViewById( R.id.sic_tv_type );
			holder.tvName = (TextView) v.findViewById( R.id.sic_tv_name );
			holder.tvCtg = (TextView) v.findViewById( R.id.sic_tv_ctg );
			holder.tvCers = (TextView) v.findViewById( R.id.sic_tv_cers );

			holder.tvFactoryNum = (TextView) v.findViewById( R.id.sic_tv_factory_num );
			holder.tvInspectionLackNum = (TextView) v.findViewById( R.id.sic_tv_no_inspection_num );
			holder.tvGoodsNum = (TextView) v.findViewById( R.id.sic_tv_goods_num );
			holder.tvShopNum = (TextView) v.findViewById( R.id.sic_tv_shop_num );

			holder.tvShopName = (TextView) v.findViewById( R.id.sic_tv_shops );
			holder.tvTimeCoop = (TextView) v.findViewById( R.id.sic_tv_time_coop );
			}
		else
			holder = (ViewHolder) v.getTag();

		SupplierOutDO supplier = _suppliers.get( position );

		holder.tvType.setText( supplier.getResidType() );
		holder.tvName.setText( supplier.getName() );
		holder.tvCtg.setText( supplier.getCtgText( _res ) );
		holder.tvCers.setText( supplier.getCersText() );

		// The goods, factory and missing-inspection counts are shorts and the customer count is an
		// int, which is why two different toString calls are used.
		holder.tvGoodsNum.setText( Short.toString( supplier.getGoodsNum() ) );
		holder.tvFactoryNum.setText( Short.toString( supplier.getFactoryNum() ) );
		holder.tvInspectionLackNum.setText( Short.toString( supplier.getInspectionLackNum() ) );

		holder.tvShopNum.setText( Integer.toString( supplier.getCustomersNum() ) );

		holder.tvShopName.setText( supplier.getCustomersForCheck( _did ) );

		// "?" becomes the cooperation start date without time, and "#" becomes the supplier's
		// last-order text.
		holder.tvTimeCoop.setText( _timeCoop.replace( "?", MyUtils.getFormatDateNoTime( supplier.getTimeCoopBegin() ) ).replace( "#", supplier.getDayLastOrderText() ) );

		return v;
		}

	private class ViewHolder
		{
		TextView tvType;

		TextView	tvName;
		TextView	tvCtg;
		TextView	tvCers;

		TextView	tvFactoryNum;
		TextView	tvInspectionLackNum;
		TextView	tvGoodsNum;
		TextView	tvShopNum;

		TextView	tvShopName;
		TextView	tvTimeCoop;
		}
	}
