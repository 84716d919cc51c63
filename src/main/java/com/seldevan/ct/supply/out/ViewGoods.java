/*
 * A supplier's goods screen, with categories on the left and the goods of the selected category on
 * the right. initGoods fills it once, either from the category list already cached on the
 * SupplierOutDO or from a network request whose parsed result is cached there and shown.
 * showGoodses builds both adapters and wires the listeners. updateGoods then rebuilds the shared
 * _goodses list in place from the selected category whenever the category or one of the three
 * filter checkboxes changes.
 */
package com.seldevan.ct.supply.out;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.ct.supply.AdapterLeft;
import com.seldevan.ct.supply.GoodsCtgDO;
import com.seldevan.ct.supply.GoodsDO;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ViewGoods extends LinearLayout {
	private SupplierOutDO _supplier;
	/**
	 * Holds the goods shown on the right. AdapterGoods reads this list directly, so updateGoods
	 * clears and refills it in place instead of replacing it.
	 */
	private List<GoodsDO> _goodses;
	/**
	 * The category selected on the left; updateGoods draws its source goods from here.
	 */
	private GoodsCtgDO _ctgDO;
	/**
	 * Also serves as the marker that initGoods has already populated the view, so later calls do
	 * nothing.
	 */
	private AdapterLeft<GoodsCtgDO> _adaC;
	private AdapterGoods _adaGoods;
	private TextView tvCtg;
	private ListView lvLeft, lvRight;
	private CheckBox cbNoCer, cbNoBarcode, cbNoUnitBase;

	public ViewGoods(Context context, SupplierOutDO supplier) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.supply_v_goods, this, true);
		// The category header and its divider are hidden by default in the shared layout and are
		// shown for this screen.
		v.findViewById(R.id.svg_v_ctg).setVisibility(View.VISIBLE);
		v.findViewById(R.id.svg_line).setVisibility(View.VISIBLE);
		tvCtg = (TextView) v.findViewById(R.id.svg_tv_ctg);
		lvLeft = (ListView) v.findViewById(R.id.svg_lv_left);
		lvRight = (ListView) v.findViewById(R.id.svg_lv_right);
		cbNoCer = (CheckBox) v.findViewById(R.id.svg_cb_no_cer);
		cbNoBarcode = (CheckBox) v.findViewById(R.id.svg_cb_no_barcode);
		cbNoUnitBase = (CheckBox) v.findViewById(R.id.svg_cb_no_unit_base);
		_supplier = supplier;
	}

	/**
	 * Renders rows straight from the outer _goodses, so it has no list of its own and only
	 * reflects changes after notifyDataSetChanged.
	 */
	final class AdapterGoods extends BaseAdapter {
		private LayoutInflater _inf;

		AdapterGoods(Context mContext) {
			_inf = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return _goodses.size();
		}

		@Override
		public GoodsDO getItem(int position) {
			return _goodses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				v = _inf.inflate(R.layout.supplier_item_goods_out, null);
				holder = new ViewHolder();
				v.setTag(holder);
				holder.tvName = (TextView) v.findViewById(R.id.sigo_tv_name);
				holder.tvBarcode = (TextView) v.findViewById(R.id.sigo_tv_barcode);
				holder.tvInspectionDay = (TextView) v.findViewById(R.id.sigo_tv_inspection_day);
				holder.tvStatus = (TextView) v.findViewById(R.id.sigo_tv_status);
				holder.tvSellDay = (TextView) v.findViewById(R.id.sigo_tv_sell_day);
				holder.tvOrderNum = (TextView) v.findViewById(R.id.sigo_tv_order_num);
				holder.vInspection = v.findViewById(R.id.sigo_v_inspection);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			GoodsDO goodsDO = _goodses.get(position);
			holder.tvName.setText(goodsDO.getName());
			// Only a positive barcode is shown. Zero or a negative value hides the field, which is
			// the same zero that the no-barcode filter in updateGoods selects.
			if (goodsDO.getBarcode() > 0) {
				holder.tvBarcode.setVisibility(View.VISIBLE);
				holder.tvBarcode.setText(Long.toString(goodsDO.getBarcode()));
			} else {
				holder.tvBarcode.setVisibility(View.GONE);
			}
			// A certification day of zero or less clears the text and hides the whole inspection
			// block, so a recycled row keeps no stale date.
			if (goodsDO.getCerDay() > 0) {
				holder.tvInspectionDay.setText(MyUtils.getDayFull(goodsDO.getCerDay()));
				holder.vInspection.setVisibility(View.VISIBLE);
			} else {
				holder.tvInspectionDay.setText("");
				holder.vInspection.setVisibility(View.GONE);
			}
			holder.tvOrderNum.setText(Integer.toString(goodsDO.getNumOrder()));
			// Status 0 shows the current-goods label and any other status shows the offline label.
			holder.tvStatus.setText(goodsDO.getStatus() == 0 ? R.string.goods_cur : R.string.offline);
			holder.tvSellDay.setText(goodsDO.getDaySell());
			return v;
		}
	}

	private class ViewHolder {
		TextView tvName, tvBarcode, tvInspectionDay, tvStatus, tvSellDay, tvOrderNum;
		View vInspection;
	}

	/**
	 * Uses the cached categories when the supplier already has them. Otherwise it requests them,
	 * and a failed response leaves the view empty.
	 */
	void initGoods() {
		if (_adaC == null) {
			final SupplierOutDO supplier = _supplier;
			tvCtg.setText(supplier.getCtgText(getResources()));
			if (supplier.getGoodses() != null) {
				showGoodses(supplier.getGoodses());
			} else {
				// Passes supplier type, id and sids as query parameters; the Handler runs the
				// parsing on the UI thread.
				NetBbg.getBbgUi(new StringBuilder("shop/getSupplyGoodses").append("?st=").append(supplier.getType()).append("&id=")
						.append(supplier.getId()).append("&ids=").append(supplier.getSids()), false, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (NetBbg.isSuc(msg)) {
							JSONObject jo = BbgJSONUtil.getJSONObject((JSONObject) msg.obj, "data");
							// The capacity is only a size hint from the number of keys in the data
							// object; absent keys add nothing.
							List<GoodsCtgDO> ctgs = new ArrayList<GoodsCtgDO>(jo.length());
							Resources res = getResources();
							// Each key present in the response becomes one named category, added
							// in this fixed order (1, 2, 4, 8, 32, 16, 64), so the left list
							// follows this order and not the key values.
							JSONArray ja = BbgJSONUtil.getJSONArray(jo, "1");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_food_factory), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "2");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_farm), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "4");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_fresh_meat), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "8");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_imm_make), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "32");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_simple_make), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "16");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.supply_goods_unfood), ja));
							}
							ja = BbgJSONUtil.getJSONArray(jo, "64");
							if (ja != null) {
								ctgs.add(GoodsCtgDO.getInsOut(res.getString(R.string.other), ja));
							}
							// Caching the parsed categories on the supplier lets a new ViewGoods
							// for the same supplier skip the request.
							_supplier.setGoodses(ctgs);
							showGoodses(ctgs);
						}
					}
				});
			}
		}
	}

	private AdapterView.OnItemClickListener lvRightClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Hands the supplier and goods to the detail activity through a static setter before
			// starting it, so the activity can read them on creation.
			ActSupplierOutGoodsDetail.setGoods(_supplier, _goodses.get(position));
			getContext().startActivity(new Intent(getContext(), ActSupplierOutGoodsDetail.class));
		}

	};

	private AdapterView.OnItemClickListener lvLeftClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Selects the tapped category and refilters using the current checkbox states.
			_ctgDO = _adaC.setSelectedPosition(position);
			updateGoods();
		}

	};
	
	private CompoundButton.OnCheckedChangeListener checkedChangedListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateGoods();
		}
	};

	/**
	 * Shows an explanatory dialog and returns true to consume the long press, so no click fires
	 * after it.
	 */
	private AdapterView.OnItemLongClickListener rightLongClicked=new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			MyUtils.showDialogRsNoCodeBbg(getContext(), "当前思路是，如果该商品的类别错误，可选择商品应属的类别，并发送，发送后，供货商，供货商合租的商户，商户所在食堂均可以看到该消息，如果您有更好的思路，或认为该思路有问题请与示例商城联系！");
			return true;
		}
	};

	/**
	 * With an empty category list, the left adapter is set but no category is selected, the right
	 * list gets no adapter and no listener is registered, so updateGoods is never reached without
	 * _ctgDO and _adaGoods.
	 */
	private void showGoodses(List<GoodsCtgDO> ctgs) {
		_adaC = new AdapterLeft<GoodsCtgDO>(getContext(), ctgs);
		lvLeft.setAdapter(_adaC);
		if (ctgs.size() > 0) {
			_ctgDO = _adaC.setSelectedPosition(0);
			// The list is copied so that updateGoods can clear it without emptying the category's
			// own goods.
			_goodses = new ArrayList<GoodsDO>(_ctgDO.getNormals());
			_adaGoods = new AdapterGoods(getContext());
			lvRight.setAdapter(_adaGoods);
			lvLeft.setOnItemClickListener(lvLeftClick);
			lvRight.setOnItemClickListener(lvRightClick);
			lvRight.setOnItemLongClickListener(rightLongClicked);

			cbNoCer.setOnCheckedChangeListener(checkedChangedListener);
			cbNoBarcode.setOnCheckedChangeListener(checkedChangedListener);
			cbNoUnitBase.setOnCheckedChangeListener(checkedChangedListener);
		}
	}
	
	/**
	 * A goods item is kept if it matches any checked filter. The else-if chain adds it at most
	 * once; for example, with no-barcode and no-certificate both checked, a goods with barcode 0
	 * and an old certification day appears once. With no box checked, every goods of the category
	 * is shown.
	 */
	private void updateGoods(){
		List<GoodsDO> goodses=_goodses;
		goodses.clear();
		List<GoodsDO> goodsSource = _ctgDO.getNormals();
		// Takes today's day value minus 10000 as the threshold; a certification day below it
		// counts as missing for the no-certificate filter, and so does a day of 0.
		int todayLastYear = MyUtils.getDay(Calendar.getInstance()) - 10000;
		boolean noBarcode=cbNoBarcode.isChecked(), noCer=cbNoCer.isChecked(), noUnitBase=cbNoUnitBase.isChecked();
		if(noBarcode || noCer || noUnitBase){
			GoodsDO goods;
			int len=goodsSource.size();
			for(int i=0;i<len;i++){
				goods=goodsSource.get(i);
				if(noBarcode && goods.getBarcode()==0){
					goodses.add(goods);
				}else if(noCer && goods.getCerDay() < todayLastYear){
					goodses.add(goods);
				}else if(noUnitBase && goods.getUnitBase() == 0){
					goodses.add(goods);
				}
			}
		}else{
			goodses.addAll(goodsSource);
		}
		// The adapter shares the refilled list, so this notification alone refreshes the right
		// list.
		_adaGoods.notifyDataSetChanged();
	}
}
