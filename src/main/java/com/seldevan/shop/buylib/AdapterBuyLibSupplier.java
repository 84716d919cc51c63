/*
 * Adapter that shows suppliers as a list in which the row at _posiChecked is highlighted. Tapping
 * a different name moves the highlight, redraws the list and reports the new position to the
 * IOwner. The first row starts selected, or -1 when the list is empty, and the owner is not
 * notified of that initial choice.
 */
package com.seldevan.shop.buylib;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.store.R;

import java.util.List;

public final class AdapterBuyLibSupplier extends BaseAdapter {
	private final LayoutInflater _inf;
	private final List<BeanBuyLibSupplier> _suppliers;
	private final IOwner _owner;
	private final int _colorApp;
	private final int _colorWhite;
	private int _posiChecked;
	
	public AdapterBuyLibSupplier(final Context context, final List<BeanBuyLibSupplier> suppliers, IOwner owner){
		_inf = LayoutInflater.from(context);
		_suppliers = suppliers;
		_owner = owner;
		final Resources res = context.getResources();
		_colorApp = res.getColor(R.color.app_style);
		_colorWhite = res.getColor(com.seldevan.common.R.color.white);
		_posiChecked = suppliers.isEmpty() ? -1:0;
	}
	@Override
	public int getCount() {
		return _suppliers.size();
	}

	@Override
	public Object getItem(int position) {
		return _suppliers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, since suppliers are not keyed here.
		return position;
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		ViewHolder holder;
		if(v == null){
			v = _inf.inflate(com.vellerix.manage.R.layout.buy_lib_item_supplier, parent, false);
			
			holder = new ViewHolder();
			holder.vAll = v.findViewById(com.vellerix.manage.R.id.blis_v);
			holder.tvName = (TextView)v.findViewById(com.vellerix.manage.R.id.blis_tv_name);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		// Both branches set text color and background because rows are recycled. The selected row
		// gets a white background with app-colored text, and the others a brown background with
		// white text.
		if(position == _posiChecked){
			holder.tvName.setTextColor(_colorApp);
			holder.vAll.setBackgroundResource(com.seldevan.common.R.color.white);
		}else{
			holder.vAll.setBackgroundResource(com.vellerix.manage.R.color.brown1);
			holder.tvName.setTextColor(_colorWhite);
		}
		
		final BeanBuyLibSupplier supplier = _suppliers.get(position);
		holder.tvName.setText(supplier.getName());
		// A new listener is attached on every bind and captures this row's position. Tapping the
		// row that is already selected does nothing.
		holder.tvName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(position != _posiChecked){
					setItemSelected(position);
				}
			}});
		return v;
	}

	/**
	 * Has no same-position check, so a direct call always redraws the list and notifies the owner.
	 * The redraw comes before the owner callback.
	 */
	final void setItemSelected(int adapterPosi){
		_posiChecked = adapterPosi;
		notifyDataSetChanged();
		
		_owner.setSelectedItem(adapterPosi);
	}
	
	final int getPosiChecked(){
		return _posiChecked;
	}
	public interface IOwner{
		void setSelectedItem(final int adapterPosi);
	}
	private static final class ViewHolder{
		View vAll;
		TextView tvName;
	}
}
