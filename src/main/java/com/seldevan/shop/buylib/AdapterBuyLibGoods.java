/*
 * Adapter that renders goods rows: name, labeled price, unit, optional norms and abstract, an
 * offline tag, a category label, a dated inspection value and a barcode. setGoods swaps the
 * backing list and refreshes the view. getView reuses row views through a ViewHolder kept as the
 * view tag and hands the three conditional sections to helper binders. The red and green text
 * colors are resolved once in the constructor and shared by every row.
 */
package com.seldevan.shop.buylib;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class AdapterBuyLibGoods extends BaseAdapter {
	private final LayoutInflater _inf;
	/**
	 * Starts empty so getCount is 0 until setGoods is called.
	 */
	private List<BeanSupplyGoodsWsBasic> _goods = new ArrayList<>(0);
	private final int _colorRed;
	private final int _colorGreen;
	
	public AdapterBuyLibGoods(final Context context){
		_inf = LayoutInflater.from(context);
		final Resources res = context.getResources();
		_colorRed = res.getColor(R.color.red_pure);
		_colorGreen = res.getColor(R.color.text_green);
	}
	
	public final void setGoods(final List<BeanSupplyGoodsWsBasic> list){
		// A null list becomes an empty one. A non-null list is kept by reference, so outside
		// changes to it show up after the next refresh.
		_goods = (list == null ? new ArrayList<BeanSupplyGoodsWsBasic>(0):list);
		this.notifyDataSetChanged();
	}
	
	public final BeanSupplyGoodsWsBasic getGoods(final int position){
		// Bounds-checked and returns null out of range, whereas getItem and getItemId throw for a
		// bad position.
		return (position < 0 || position >= _goods.size() ? null:_goods.get(position));
	}

	@Override
	public int getCount() {
		return _goods.size();
	}

	@Override
	public Object getItem(int position) {
		return _goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the goods id, not the position.
		return _goods.get(position).getId();
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated. Recycled rows reuse the cached
		// holder.
		if(v == null){
			v = _inf.inflate(R.layout.buy_lib_item_goods, parent, false);
			
			holder = new ViewHolder();
			holder.tvName = (TextView)v.findViewById(R.id.blig_tv_name);
			holder.tvOffline = (TextView)v.findViewById(R.id.blig_tv_offline);
			holder.tvPrice = (TextView)v.findViewById(R.id.blig_tv_price);
			holder.tvUnit = (TextView)v.findViewById(R.id.blig_tv_unit);
			holder.tvNorm = (TextView)v.findViewById(R.id.blig_tv_norm);
			holder.tvAbs = (TextView)v.findViewById(R.id.blig_tv_abs);
			holder.tvType = (TextView)v.findViewById(R.id.blig_tv_type);
			holder.tvInspectionTitle = (TextView)v.findViewById(R.id.blig_tv_title_inspection);
			holder.tvInspection = (TextView)v.findViewById(R.id.blig_tv_inspection);
			holder.tvBarcode = (TextView)v.findViewById(R.id.blig_tv_barcode);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		final BeanSupplyGoodsWsBasic goods = _goods.get(position);
		holder.tvName.setText(goods.getName());
		holder.tvPrice.setText(MyUtils.getMoneyWithLabel(goods.getPrice()));
		final String unit = goods.getUnit();
		// A unit of "kg" shows as "/kg" after the price. A null unit clears the text so a recycled
		// row does not keep the old unit.
		holder.tvUnit.setText(unit != null ? "/" + unit:"");
		
		final String norms = goods.getNorms();
		// Each optional field sets visibility in both branches because a recycled row may still
		// carry the previous row's visibility.
		if(norms != null && norms.length() > 0){
			holder.tvNorm.setText(norms);
			holder.tvNorm.setVisibility(View.VISIBLE);
		}else{
			holder.tvNorm.setVisibility(View.GONE);
		}
		
		final String abs = goods.getAbs();
		if(abs != null && abs.length() > 0){
			holder.tvAbs.setText(abs);
			holder.tvAbs.setVisibility(View.VISIBLE);
		}else{
			holder.tvAbs.setVisibility(View.GONE);
		}
		
		if(goods.isOffline()){
			holder.tvOffline.setText(R.string.buy_lib_goods_status_offline);
			holder.tvOffline.setVisibility(View.VISIBLE);
		}else{
			holder.tvOffline.setVisibility(View.GONE);
		}
		
		bindType(holder.tvType, goods);
		bindInspection(holder, goods);
		bindBarcode(holder.tvBarcode, goods);
		
		return v;
	}
	//条码
	private static void bindBarcode(final TextView tv, final BeanSupplyGoodsWsBasic goods){
		final long barcode = goods.getBarcode();
		// Zero or negative barcodes count as absent and hide the field.
		if(barcode > 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(barcode));
		}else{
			tv.setVisibility(View.GONE);
		}
	}
	
	//种类
	private void bindType(TextView tv, final BeanSupplyGoodsWsBasic goods){
		final int resId = goodsTypeResid(goods.getType());
    	// Hidden when the type is 0 or has no mapped label. For example, type 3 falls to the
    	// default empty resource and is hidden, while types 32 and 64 both show the same label.
    	if(goods.getType() == 0 || resId == com.seldevan.common.R.string.empty){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(resId);
		}
	}
	
	private void bindInspection(final ViewHolder holder, final BeanSupplyGoodsWsBasic goods){
		final int cer = goods.getCerDay();
		// A cerDay below 1 means there is no date. Only type 1 then shows a red "has no" text.
		// Every other type hides both the title and the value and returns early, skipping the
		// visibility lines at the end.
		if(cer < 1){
			if(goods.getType() != 1){
				holder.tvInspectionTitle.setVisibility(View.GONE);
				holder.tvInspection.setVisibility(View.GONE);
				return;
			}else{
				holder.tvInspection.setTextColor(_colorRed);
				holder.tvInspection.setText(R.string.has_no);
			}
		}else{
			// The date is compared with the same calendar day one year back, converted through
			// MyUtils.getDay into the same form as cerDay. A date on or after that day shows
			// green, and an older one shows red.
			final Calendar cld = Calendar.getInstance();
			cld.set(Calendar.YEAR, cld.get(Calendar.YEAR) - 1);
			//一年前日期
			final int todayLastYear = MyUtils.getDay(cld);
			holder.tvInspection.setTextColor(cer >= todayLastYear ? _colorGreen:_colorRed);
			holder.tvInspection.setText(MyUtils.getDayFull(cer));
		}

		holder.tvInspectionTitle.setVisibility(View.VISIBLE);
		holder.tvInspection.setVisibility(View.VISIBLE);
	}
	/**
	 * Maps a type code to a label resource. The shared empty string resource is the "no label"
	 * marker that bindType checks.
	 */
	private static int goodsTypeResid(final byte type){
		int resId;
		switch (type) {
		case 2:
			resId = R.string.supply_goods_farm;
			break;
		case 16:
			resId = R.string.supply_goods_unfood;
			break;
		case 4:
			resId = R.string.supply_goods_fresh_meat;
			break;
		case 1:
			resId = R.string.supply_goods_food_factory;
			break;
		case 8:
			resId = R.string.supply_goods_imm_make;
			break;
		case 32:
		case 64:
			resId = R.string.supply_goods_simple_make;
			break;
		default:
			resId = com.seldevan.common.R.string.empty;
			break;
		}
		
		return resId;
	}
	
	private static final class ViewHolder{
		TextView tvName;
		TextView tvOffline;
		TextView tvPrice;
		TextView tvUnit;
		TextView tvNorm;
		TextView tvAbs;
		TextView tvType;
		TextView tvInspectionTitle;//保质期
		TextView tvInspection;
		TextView tvBarcode;
	}
}
