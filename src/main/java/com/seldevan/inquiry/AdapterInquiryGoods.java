/*
 * Renders inquired goods records as ListView rows, one BeanInquiryGoods per row. updateGoods
 * replaces the backing list and asks the list to redraw. getView then inflates a row or reuses
 * one, caches its child views in a ViewHolder, and fills them. It hands the supplier, goods-type,
 * certificate and barcode parts to the bind helpers. Each optional part is either filled and shown
 * or hidden on every call, so a recycled row never keeps the state of the item it showed before.
 */
package com.seldevan.inquiry;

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
import java.util.List;

final class AdapterInquiryGoods extends BaseAdapter {
	private final LayoutInflater _inf;
	/**
	 * Both colors are resolved once here and reused by bindCer for every row: gray for a
	 * certificate day count, red for the missing-inspection text.
	 */
	private final int _colorRed;
	private final int _colorGray;
	/**
	 * Owned by the adapter: updateGoods copies into it instead of keeping the caller's list, so
	 * later changes to that list do not reach the rows until updateGoods is called again.
	 */
	private List<BeanInquiryGoods> _goods = new ArrayList<>(0);

	AdapterInquiryGoods(Context context) {
		_inf = LayoutInflater.from(context);
		Resources res = context.getResources();
		_colorRed = res.getColor(R.color.red_pure);
		_colorGray = res.getColor(R.color.tv_gray_light);
	}

	/**
	 * Clears before copying, so the rows show exactly the new list. notifyDataSetChanged makes the
	 * ListView call getCount and getView again.
	 */
	final void updateGoods(List<BeanInquiryGoods> goods) {
		_goods.clear();
		_goods.addAll(goods);
		notifyDataSetChanged();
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
		// The goods gid serves as the row id, so ids come from the data rather than from the
		// position.
		return _goods.get(position).getGid();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no row to recycle: inflate one, look up its children once,
		// and store them in the tag so recycled rows skip findViewById.
		if (v == null) {
			v = _inf.inflate(R.layout.inquiry_item_goods, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) v.findViewById(R.id.iqg_tv_name);
			holder.tvPrice = (TextView) v.findViewById(R.id.iqg_tv_price);
			holder.tvUnit = (TextView) v.findViewById(R.id.iqg_tv_unit);
			holder.tvNorm = (TextView) v.findViewById(R.id.iqg_tv_norm);
			holder.tvSupplierType = (TextView) v.findViewById(R.id.iqg_tv_supplier_type);
			holder.tvSupplier = (TextView) v.findViewById(R.id.iqg_tv_supplier);
			holder.tvGoodsType = (TextView) v.findViewById(R.id.iqg_tv_goods_type);
			holder.tvTitleCer = (TextView) v.findViewById(R.id.iqg_tv_title_cer);
			holder.tvCer = (TextView) v.findViewById(R.id.iqg_tv_cer);
			holder.tvBarcode = (TextView) v.findViewById(R.id.iqg_tv_barcode);
			holder.tvFactory = (TextView) v.findViewById(R.id.iqg_tv_factory);
			holder.tvShop = (TextView) v.findViewById(R.id.iqg_tv_shop);
			holder.tvTime = (TextView) v.findViewById(R.id.iqg_tv_time);
			holder.vFactory = v.findViewById(R.id.igg_v_factory);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		BeanInquiryGoods goods = _goods.get(position);
		holder.tvName.setText(goods.getName());
		holder.tvPrice.setText(MyUtils.getMoneyWithLabel(goods.getPrice()));
		String unit = goods.getUnit();
		// A null unit leaves the field empty instead of showing "/null"; a unit of "kg" shows
		// "/kg" after the price.
		holder.tvUnit.setText(unit != null ? "/" + unit : "");
		String norms = goods.getNorms();
		if (norms != null && norms.length() > 0) {
			holder.tvNorm.setText(norms);
			holder.tvNorm.setVisibility(View.VISIBLE);
		} else {
			holder.tvNorm.setVisibility(View.GONE);
		}

		// Only null hides the factory part, so an empty name still shows it. The vFactory view is
		// toggled, not tvFactory itself.
		if (goods.getFactoryName() != null) {
			holder.tvFactory.setText(goods.getFactoryName());
			holder.vFactory.setVisibility(View.VISIBLE);
		} else {
			holder.vFactory.setVisibility(View.GONE);
		}
		holder.tvShop.setText(goods.getShopName());
		holder.tvTime.setText(MyUtils.getFormatDateNoYear(goods.getTime()));

		bindSupplier(holder, goods);
		bindGoodsType(holder.tvGoodsType, goods);
		bindCer(holder, goods);
		bindBarcode(holder.tvBarcode, goods);

		return v;
	}

	private void bindSupplier(ViewHolder holder, BeanInquiryGoods goods) {
		// Unlisted supplier codes come back as the shared empty string id, and that id is the
		// signal to hide the label; code 8 shows the wholesale label.
		int rid = supplierTypeResid(goods.getSupplierType());
		if (rid == com.seldevan.common.R.string.empty) {
			holder.tvSupplierType.setVisibility(View.GONE);
		} else {
			holder.tvSupplierType.setVisibility(View.VISIBLE);
			holder.tvSupplierType.setText(rid);
		}

		String name = goods.getSupplierName();
		// Null and "" both hide the supplier name, so no empty label is left visible.
		if (name != null && name.length() > 0) {
			holder.tvSupplier.setVisibility(View.VISIBLE);
			holder.tvSupplier.setText(name);
		} else {
			holder.tvSupplier.setVisibility(View.GONE);
		}
	}

	private void bindGoodsType(TextView tv, BeanInquiryGoods goods) {
		int rid = goodsTypeResid(goods.getGoodsType());
		// Shown only for a nonzero code that has a listed label: 32 and 64 both show the
		// simple-make text, while an unlisted code such as 3 hides the view.
		if (goods.getGoodsType() != 0 && rid != com.seldevan.common.R.string.empty) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(rid);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	private void bindCer(ViewHolder holder, BeanInquiryGoods goods) {
		int cer = goods.getCerDay();
		// A positive day count is shown in gray. Otherwise goods type 1 gets the red no-inspection
		// text, and anything else hides both title and value. The color is set in both shown
		// branches because a recycled row may still carry the other color. Example: cerDay 0 with
		// goodsType 1 takes the red branch.
		if (cer > 0) {
			holder.tvCer.setTextColor(_colorGray);
			holder.tvCer.setText(MyUtils.getDayFull(cer));
			holder.tvTitleCer.setVisibility(View.VISIBLE);
			holder.tvCer.setVisibility(View.VISIBLE);
		} else if (goods.getGoodsType() == 1) {
			// factory food without inspection record
			holder.tvCer.setTextColor(_colorRed);
			holder.tvCer.setText(R.string.supply_check_no_inspection_sim);
			holder.tvTitleCer.setVisibility(View.VISIBLE);
			holder.tvCer.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitleCer.setVisibility(View.GONE);
			holder.tvCer.setVisibility(View.GONE);
		}
	}

	private static void bindBarcode(TextView tv, BeanInquiryGoods goods) {
		// Zero, the default the bean parses with, hides the view; a positive value is shown as its
		// decimal digits.
		if (goods.getBarcode() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(goods.getBarcode()));
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlisted codes, including 0, return com.seldevan.common.R.string.empty; bindSupplier relies on
	 * that id.
	 */
	private static int supplierTypeResid(byte type) {
		int resid;
		switch (type) {
		case 11:
			resid = R.string.supplier_factory;
			break;
		case 10:
			resid = R.string.supplier_chain;
			break;
		case 8:
			resid = R.string.supplier_wholesale;
			break;
		case 12:
			resid = R.string.supplier_workshop;
			break;
		default:
			resid = com.seldevan.common.R.string.empty;
			break;
		}
		return resid;
	}

	/**
	 * Maps a goods type code to its label. Unlisted codes, 0 among them, give the shared empty id,
	 * which bindGoodsType checks.
	 */
	private static int goodsTypeResid(byte type) {
		int resid;
		switch (type) {
		case 1:
			resid = R.string.supply_goods_food_factory;
			break;
		case 2:
			resid = R.string.supply_goods_farm;
			break;
		case 4:
			resid = R.string.supply_goods_fresh_meat;
			break;
		case 8:
			resid = R.string.supply_goods_imm_make;
			break;
		case 32:
		case 64:
			resid = R.string.supply_goods_simple_make;
			break;
		case 16:
			resid = R.string.supply_goods_unfood;
			break;
		default:
			resid = com.seldevan.common.R.string.empty;
			break;
		}
		return resid;
	}

	/**
	 * Child views of one row, found once at inflation and kept in the row's tag.
	 */
	private static final class ViewHolder {
		TextView tvName;
		TextView tvPrice;
		TextView tvUnit;
		TextView tvNorm;
		TextView tvSupplierType;
		TextView tvSupplier;
		TextView tvGoodsType;
		TextView tvTitleCer;
		TextView tvCer;
		TextView tvBarcode;
		TextView tvFactory;
		TextView tvShop;
		TextView tvTime;
		View vFactory;
	}
}
