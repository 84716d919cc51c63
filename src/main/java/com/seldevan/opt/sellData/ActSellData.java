/*
 * Shows order sales statistics for a chosen day range. Each query from the day widget either
 * re-shows a cached Rs or fetches the stat list. A fetched list is summed into input, paid and
 * compensation totals, with a count of orders per compensation amount, and the Rs constructor
 * displays the result. Rs.show() copies the result into the shared fields (_rsCur, _ordersAll,
 * _orders, _numsCompensation) and refreshes the summary texts and whichever adapter is active. The
 * title bar toggles between a per-order list and a per-shop list, which Rs.getMapShopRs() groups
 * lazily. Tapping a coupon cell filters the orders by that amount, and the copy action passes a
 * text summary to MyUtils.copy.
 */
package com.seldevan.opt.sellData;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sell Data Activity
 * 销售数据
 * 
 */
public final class ActSellData extends BaseAct {
	/**
	 * Results are cached per time range for this screen, so a range asked again is shown without
	 * a new request. Each result is bound to the screen that made it.
	 */
	private Map<WdQueryDay.BeanTimeRangeQuery, Rs> _mapRs;
	
	private MainDO _main = MainDO.getIns();
	/**
	 * Orders the list adapter shows: either every order of the current result or only those with
	 * the tapped compensation amount.
	 */
	private List<OrderPayCodeDO> _orders = new ArrayList<OrderPayCodeDO>();
	/**
	 * Maps each compensation amount above zero to how many orders have it. Keys stay sorted
	 * ascending, so the coupon grid and the copied text list amounts from smallest up.
	 */
	private SparseIntArray _numsCompensation = new SparseIntArray();
	/**
	 * Compensation amount used as the current filter, or -1 for none. -1 never matches a key
	 * because only amounts above zero are counted.
	 */
	private int _conponShow = -1;
	/**
	 * Every order of the current result, the source that showOrdersCoupons filters from.
	 */
	private List<OrderPayCodeDO> _ordersAll;
	private AdapterOrder _adapterOrders;
	private AdapterCoupons _adapterCoupons;
	private AdapterShop _adapterShops;
	private LayoutInflater _inf;
	private String _sCompensation, _sInput, _sPaid, _urlQurey, _unitOrder;
	/**
	 * Result on screen, set by Rs.show(). While it is null, copy() shows a toast instead of
	 * copying.
	 */
	private Rs _rsCur;
	/**
	 * True while the list shows orders, false while it shows shops. Rs.show() reads it to pick
	 * which adapter to refresh.
	 */
	private boolean _isOrderMode = true;

	@InjectView(id = R.id.sda_wq)
	private WdQueryDay wqd;
	@InjectView(id = R.id.sda_gv_coupon)
	private GridView gvCoupon;
	@InjectView(id = R.id.sda_lv)
	private ListView lv;
	@InjectView(id = R.id.sda_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.sda_tv_num)
	private TextView tvNum;
	@InjectView(id = R.id.sda_tv_input)
	private TextView tvInput;
	@InjectView(id = R.id.sda_tv_paid)
	private TextView tvPaid;
	@InjectView(id = R.id.sda_tv_compensation)
	private TextView tvCompensation;
	@InjectView(id = R.id.sda_tv_num_compensation)
	private TextView tvNumCompensation;
	@InjectView(id = R.id.sdio_tv_time)
	private TextView tvTimeTitle;
	@InjectView(id = R.id.sdio_tv_shop)
	private TextView tvShopTitle; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_data_act);
		wtb.setText(R.string.sell_data_order);
		wtb.setOnClickListenerTitle(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchMode();
			}
		});
		wtb.setTextRight(com.seldevan.common.R.string.copy, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				copy();
			}
		});
		// Each instance creates its own map.
		if (_mapRs == null) {
			_mapRs = new HashMap<WdQueryDay.BeanTimeRangeQuery, Rs>();
		}
		_inf = LayoutInflater.from(this);
		Resources res = getResources();
		_unitOrder = res.getString(R.string.unit_order);
		_sCompensation = res.getString(R.string.sell_compensation);
		_sInput = res.getString(R.string.sell_input);
		_sPaid = res.getString(R.string.sell_paid);
		long fk = _main.getFid();
		if (fk == 0) {//For debug, if there is no fatherId, use 1
			fk = 1;
		}
		// The string ends with "dayBegin=", so rqGetOrders only appends the two day values. For
		// example, fk 1 with days 20 and 25 gives ...&fk=1&dayBegin=20&dayEnd=25.
		_urlQurey = "qrcode/getListStat?rt=3&fk=" + fk + "&dayBegin=";
		_adapterOrders = new AdapterOrder();
		lv.setAdapter(_adapterOrders);
		_adapterCoupons = new AdapterCoupons();
		gvCoupon.setAdapter(_adapterCoupons);
		gvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showOrdersCoupons(position);
			}
		});

		// The success callback is empty, so nothing on this screen waits for this request.
		_main.rqGetAllOrgs(new CallbackBbg() {

			@Override
			public void suc(Object obj) {
			}
		});
		wqd.setOnQueryListener(new WdQueryDay.OnQueryListener() {

			@Override
			public void query(int dayBegin, int dayEnd) {
				rqGetOrders(dayBegin, dayEnd);
			}
		});
	}
	
	/**
	 * The flag flips only at the end, so the branch reads the mode being left. The shop adapter is
	 * built once, from the current result. Later results reach it through Rs.show(), or here.
	 */
	private void switchMode() {
		if(_isOrderMode){
			wtb.setText(R.string.sell_data_shop);
			tvTimeTitle.setText(R.string.lessee_shop);
			tvShopTitle.setText(R.string.detail);
			if (_adapterShops == null) {
				_adapterShops = new AdapterShop(_rsCur != null ? _rsCur.getMapShopRs() : new LongSparseArray<Rs>());
			} else if (_rsCur != null) {
				_adapterShops.rsShops = _rsCur.getMapShopRs();
			}
			lv.setAdapter(_adapterShops);
		} else {
			wtb.setText(R.string.sell_data_order);
			tvTimeTitle.setText(R.string.time);
			tvShopTitle.setText(R.string.lessee_shop);
			lv.setAdapter(_adapterOrders);
		}
		_isOrderMode = !_isOrderMode;
	}

	/**
	 * Shows the result for a day range, from the cache when present; otherwise it fetches, sums
	 * and caches it. On failure nothing is cached and the display stays as it was, so asking for
	 * the same range again retries the request.
	 */
	private void rqGetOrders(final int dayBegin, final int dayEnd) {
		final WdQueryDay.BeanTimeRangeQuery key = wqd.new BeanTimeRangeQuery(dayBegin, dayEnd);
		final Rs rs = _mapRs.get(key);
		if (rs != null) {
			rs.show();
			return;
		}
		// Dismissed at the end of the handler, whether or not the request succeeded.
		final DialogProgressBbg dg = new DialogProgressBbg(this, com.vellerix.store.R.string.loading);
		StringBuilder sb = new StringBuilder(_urlQurey).append(dayBegin).append("&dayEnd=").append(dayEnd);
		NetBbg.getBbgUi(sb, false, new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONObject joRs = (JSONObject) msg.obj;
					// A new result starts unfiltered.
					_conponShow = -1;
					JSONArray jaAry = BbgJSONUtil.getJSONArray(joRs, "data");
					final int lenData = jaAry.length();
					OrderPayCodeDO orderDO;
					final MainDO main = _main;
					final List<OrderPayCodeDO> orders = _ordersAll = new ArrayList<OrderPayCodeDO>(lenData);
					SparseIntArray numsCompensation = _numsCompensation;
					// The shared counter is cleared and refilled here. Rs clones it, so a cached
					// result keeps its own counts when the next request clears this object.
					numsCompensation.clear();
					int feeCompensation, feeInput = 0, feeTotal = 0, feeAllCompensation = 0, numCompensation = 0;
					// Walking from the last element stores the orders in reverse of the response
					// order. Example: two orders with compensation 5 and one with 0 give
					// numCompensation 2, feeAllCompensation 10 and counts {5:2}.
					for (int i = lenData - 1; i >= 0; i--) {
						orderDO = new OrderPayCodeDO(BbgJSONUtil.getJSONObjectAt(jaAry, i), main);
						orders.add(orderDO);
						feeInput += orderDO.getFeeInput();
						feeTotal += orderDO.getTotal();
						if ((feeCompensation = orderDO.getFeeCompensation()) > 0) {
							numCompensation++;
							feeAllCompensation += orderDO.getFeeCompensation();
							numsCompensation.put(feeCompensation, numsCompensation.get(feeCompensation) + 1);
						}
					}
					// The Rs constructor calls show(), so storing the result also puts it on
					// screen.
					_mapRs.put(key, new Rs(orders, feeInput, feeTotal, feeAllCompensation, numCompensation, numsCompensation));

				}
				dg.dismiss();
			}

		});
	}
	
	/**
	 * Builds the shown range, the order count, the three summary texts and the compensated count,
	 * then one "count unit amount" entry per compensation amount. The text goes to MyUtils.copy;
	 * with no result yet, only a toast is shown.
	 */
	private void copy(){
		if(_rsCur != null){
			StringBuilder sb = new StringBuilder();
			Resources res = getResources();
			String unitOrder = _unitOrder;
			sb.append(wqd.getTextBegin()).append("~").append(wqd.getTextEnd()).append("\n")
				.append(res.getString(R.string.ss_total)).append(_ordersAll.size()).append(_unitOrder)
				.append(tvInput.getText()).append(tvPaid.getText()).append(tvCompensation.getText())
				.append(", ").append(tvNumCompensation.getText()).append("\n");
			SparseIntArray ssi = _numsCompensation;
			final int len = ssi.size();
			int key;
			for (int i = 0; i < len; i++) {
				sb.append(ssi.get(key = ssi.keyAt(i)))
					.append(unitOrder).append(MyUtils.getMoneyWithLabel(key)).append(", ");
			}
			// drop the trailing ", " of the coupon list
			if (len > 0) {
				sb.delete(sb.length() - 2, sb.length());
			}
			MyUtils.copy(this, sb);
			return;
		}
		toast(com.seldevan.common.R.string.t_no_cont_For_copy);
	}

	/**
	 * Position indexes the sorted keys of _numsCompensation, the same order AdapterCoupons uses
	 * for its cells. Tapping the active amount again restores all orders; any other amount keeps
	 * only the orders whose compensation equals it.
	 */
	private void showOrdersCoupons(int position) {
		final List<OrderPayCodeDO> orders = _orders;
		final List<OrderPayCodeDO> ordersAll = _ordersAll;
		orders.clear();
		int coupon = _numsCompensation.keyAt(position);
		if (coupon == _conponShow) {
			orders.addAll(ordersAll);
			_conponShow = -1;
		} else {
			_conponShow = coupon;
			final int len = ordersAll.size();
			for (int i = 0; i < len; i++) {
				if (ordersAll.get(i).getFeeCompensation() == coupon) {
					orders.add(ordersAll.get(i));
				}
			}
		}
		_adapterOrders.notifyDataSetChanged();
	}
	
	/**
	 * Finds the row's text views once per inflated row, so recycled rows reuse them through the
	 * tag. The order and the shop adapters share this row layout.
	 */
	private ViewHolderOrder getViewHolderOrder(View v){
		ViewHolderOrder vh = new ViewHolderOrder();
		vh.tvTime = (TextView) v.findViewById(R.id.sdio_tv_time);
		vh.tvInput = (TextView) v.findViewById(R.id.sdio_tv_input);
		vh.tvTotal = (TextView) v.findViewById(R.id.sdio_tv_paid);
		vh.tvCompensation = (TextView) v.findViewById(R.id.sdio_tv_compensation);
		vh.tvShop = (TextView) v.findViewById(R.id.sdio_tv_shop);
		return vh;
	}

	/**
	 * Lists _orders, which holds either all orders of the current result or the filtered ones.
	 */
	private class AdapterOrder extends BaseAdapter {

		@Override
		public int getCount() {
			return _orders.size();
		}

		@Override
		public Object getItem(int position) {
			return _orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderOrder vh;
			if (v == null) {
				v = _inf.inflate(R.layout.sell_data_item_order, null);
				vh = getViewHolderOrder(v);
				v.setTag(vh);
			} else {
				vh = (ViewHolderOrder) v.getTag();
			}
			OrderPayCodeDO orderDO = _orders.get(position);
			vh.tvTime.setText(MyUtils.getFormatDateNoYear(orderDO.getOrderTime()));
			vh.tvCompensation.setText(MyUtils.getMoneyNum(orderDO.getFeeCompensation()));
			vh.tvInput.setText(MyUtils.getMoneyNum(orderDO.getFeeInput()));
			vh.tvShop.setText(orderDO.getShop());
			vh.tvTotal.setText(MyUtils.getMoneyNum(orderDO.getTotal()));
			return v;
		}
	}
	
	/**
	 * One cell per distinct compensation amount, showing the amount and how many orders had it.
	 */
	private class AdapterCoupons extends BaseAdapter {

		@Override
		public int getCount() {
			return _numsCompensation.size();
		}

		@Override
		public Object getItem(int position) {
			return _numsCompensation.valueAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderCoupons vh;
			if (v == null) {
				v = _inf.inflate(R.layout.sell_data_item_coupon, null);
				vh = new ViewHolderCoupons();
				vh.tvCoupon = (TextView) v.findViewById(R.id.sdic_tv_coupon);
				vh.tvNum = (TextView) v.findViewById(R.id.sdic_tv_num);
				v.setTag(vh);
			} else {
				vh = (ViewHolderCoupons) v.getTag();
			}
			int coupon = _numsCompensation.keyAt(position);
			vh.tvCoupon.setText(MyUtils.getMoneyWithLabel(coupon));
			vh.tvNum.setText(_numsCompensation.get(coupon) + _unitOrder);
			return v;
		}
	}
	
	/**
	 * Rows come from the shops MainDO returns, not from the result. A shop with no orders in the
	 * range still gets a row.
	 */
	private class AdapterShop extends BaseAdapter {
		LongSparseArray<ShopDO> _shops = _main.getShops();
		LongSparseArray<Rs> rsShops;
		
		AdapterShop(LongSparseArray<Rs> rsShops){
			this.rsShops = rsShops;
			// Matches the fid 0 fallback in onCreate: two fixed shops are added, with the same ids
			// that OrderPayCodeDO names when MainDO does not know the shop.
			if (_main.getFid() == 0) {
				_shops.put(49545804L, new ShopDO(49545804L, "梧桐苑", "教工餐厅", "13800000001"));
				_shops.put(49545809L, new ShopDO(49545809L, "康桥苑", "东苑餐厅", "13800000002"));
			}
		}
		@Override
		public int getCount() {
			return _shops.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolderOrder vh;
			if (v == null) {
				v = _inf.inflate(R.layout.sell_data_item_order, null);
				vh = getViewHolderOrder(v);
				v.setTag(vh);
			} else {
				vh = (ViewHolderOrder) v.getTag();
			}
			long sid = _shops.keyAt(position);
			// rsShops has no entry for a shop without orders in the range, so that row falls to
			// the zero branch.
			Rs rsShop = rsShops.get(sid);
			vh.tvTime.setText(_shops.get(sid).getName());//shop name goes in the time column
			if (rsShop != null) {
				vh.tvCompensation.setText(MyUtils.getMoneyNum(rsShop.compensation));
				vh.tvInput.setText(MyUtils.getMoneyNum(rsShop.input));
				vh.tvShop.setText(rsShop.getCompensationDetail());
				vh.tvTotal.setText(MyUtils.getMoneyNum(rsShop.total));
			} else {
				vh.tvCompensation.setText("0");
				vh.tvInput.setText("0");
				vh.tvShop.setText("");
				vh.tvTotal.setText("0");
			}
			return v;
		}
	}

	private class ViewHolderOrder {
		TextView tvTime, tvInput, tvCompensation, tvTotal;
		TextView tvShop;
	}
	
	private class ViewHolderCoupons {
		TextView tvNum, tvCoupon;
	}
	
	/**
	 * One computed result: the orders with their summed input, paid and compensation amounts, the
	 * number of compensated orders and the counts per compensation amount. The same type also
	 * holds the per-shop subtotals.
	 */
	private class Rs {
		int input = 0, total = 0, compensation = 0, numCompensation = 0;
		List<OrderPayCodeDO> orders;
		SparseIntArray numsCompensation;
		LongSparseArray<Rs> mapShopRs;
		
		/**
		 * Empty per-shop accumulator. Unlike the full constructor, it does not call show(), so
		 * building subtotals never changes what is displayed.
		 */
		Rs(){
			orders = new ArrayList<OrderPayCodeDO>();
			numsCompensation = new SparseIntArray();
		}
		
		Rs(List<OrderPayCodeDO> orders, int input, int total, int compensation, int numCompensation, SparseIntArray numsCompensation){
			
			this.orders = orders;
			this.input = input;
			this.total = total;
			this.compensation = compensation;
			this.numCompensation = numCompensation;
			// Cloned because the caller passes the activity's shared counter, which the next
			// request clears.
			this.numsCompensation = numsCompensation.clone();
			show();
		}
		
		/**
		 * Groups the orders by getFk() on the first call and keeps the map, so later calls and
		 * later switches to shop mode reuse it. Example: two orders of shop 7 with input 3 and 4
		 * make one Rs with input 7 and two orders.
		 */
		LongSparseArray<Rs> getMapShopRs(){
			if(mapShopRs == null){
				final LongSparseArray<Rs> mapRs = mapShopRs = new LongSparseArray<>(_main.getShops().size());
				final int lenOrders = orders.size();
				OrderPayCodeDO order;
				Rs rs;
				int couponAward;
				for (int i = 0; i < lenOrders; i++) {
					order = orders.get(i);
					rs = mapRs.get(order.getFk());
					if (rs == null) {
						mapRs.put(order.getFk(), (rs = new Rs()));
					}
					rs.orders.add(order);
					rs.input += order.getFeeInput();
					rs.total += order.getTotal();
					if((couponAward = order.getFeeCompensation()) > 0){
						rs.compensation += couponAward;
						rs.numCompensation ++;
						rs.numsCompensation.put(couponAward, rs.numsCompensation.get(couponAward) + 1);
					}
				}
				
			}
			return mapShopRs;
		}
		/**
		 * Makes this the current result. The shared fields are pointed at or copied from it, and
		 * the filter is reset before any adapter is notified.
		 */
		void show(){
			_rsCur = this;
			_ordersAll = orders;
			// Cloned again, so the request handler can clear the activity's counter without
			// touching this cached Rs.
			_numsCompensation = numsCompensation.clone();
			_conponShow = -1;
			ActSellData.this._orders.clear();
			ActSellData.this._orders.addAll(orders);
			_adapterCoupons.notifyDataSetChanged();
			tvCompensation.setText(new StringBuilder(_sCompensation).append(MyUtils.getMoneyNum(compensation)));
			tvInput.setText(new StringBuilder(_sInput).append(MyUtils.getMoneyNum(input)));
			tvPaid.setText(new StringBuilder(_sPaid).append(MyUtils.getMoneyNum(total)));
			tvNumCompensation.setText(numCompensation + _unitOrder);
			tvNum.setText(orders.size() + _unitOrder);
			
			// Only the adapter on screen is refreshed. In shop mode this also builds the per-shop
			// map on first use.
			if(_isOrderMode){
				_adapterOrders.notifyDataSetChanged();
			}else{
				_adapterShops.rsShops = getMapShopRs();
				_adapterShops.notifyDataSetChanged();
			}
		}
		/**
		 * Joins "count unit amount" entries: each is prefixed with ", ", and substring(2) drops
		 * the first prefix. Counts {5:2, 10:1} give "2", unit, label of 5, then ", 1", unit, label
		 * of 10. With no counts, the result is an empty string.
		 */
		CharSequence getCompensationDetail(){
			final SparseIntArray numsCompensation = this.numsCompensation;
			final int len = numsCompensation.size();
			if(len != 0){
				StringBuilder sb = new StringBuilder();
				for(int i = 0; i < len; i ++){
					int coupon = numsCompensation.keyAt(i);
					sb.append(", ").append(numsCompensation.get(coupon))
						.append(_unitOrder)
						.append(MyUtils.getMoneyWithLabel(coupon))
						;
				}
				return sb.substring(2);
			}
			return "";
		}
	}
}
