/*
 * Shows the order count and money total for one supplier and shop pair over a day range picked in
 * WdQueryDay, and on a tap lists the orders behind that total. Callers must call set() with both
 * DpmDOBase objects before starting the activity, because onCreate reads the static fields
 * directly. A range query goes through rqStat, which reuses the Rs cached in wdq or requests
 * shop/statAB, and showRs then makes that Rs current. Tapping the total runs rqGetStatOrders,
 * which fetches shop/getStatOrdersAB once per Rs and keeps the list on it. Changing the stat type
 * swaps wdq's cache between two maps, rebuilds both URL prefixes and runs the query again.
 */
package com.seldevan.ct.supply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdQueryDay;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.DpmDOBase;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.widget.WdSupplyStatType;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActStatSupplyCustomer extends BaseAct {

	public static final String INTENT_POSI = "B";
	public static final String INTENT_ID = "A";
	public static final String INTENT_IS_SUPPLIER = "F";

	public static interface IStatSupplyCustomer {
		/**
		 * 初始化统计时间段查询结果数据
		 */
		public Map<WdQueryDay.BeanTimeRangeQuery, Object> initStatSupplyCustomerRs();

		/**
		 * 返回数据对应的名称
		 */
		public String getName();

	}

	/**
	 * Static state shared by every instance, filled by set(); onCreate dereferences both, so a
	 * missing set() call fails at startup and a later call replaces them for the next instance.
	 */
	private static DpmDOBase _supplierDO;
	private static DpmDOBase _shopDO;

	public static void set(DpmDOBase supplierDO, DpmDOBase shopDO) {
		_supplierDO = supplierDO;
		_shopDO = shopDO;
	}

	/**
	 * A stat result for one day range; orders stays null until rqGetStatOrders loads them, so null
	 * means "not fetched yet" and an empty list means "fetched, none".
	 */
	public class Rs extends WdQueryDay.BeanStatRs {
		private List<SupplyOrderDO> orders;

		public Rs(JSONArray ja) {
			super(ja);
		}
	}

	@InjectView(id = R.id.sas_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.sas_wsst)
	private WdSupplyStatType wsst;
	@InjectView(id = R.id.sas_wdq)
	private WdQueryDay wdq;
	@InjectView(id = R.id.sas_v_rs, click = "onClickCallback")
	private View vTotal;
	@InjectView(id = R.id.sas_tv_total)
	private TextView tvTotal;
	@InjectView(id = R.id.sas_tv_num)
	private TextView tvNum;
	@InjectView(id = R.id.sas_tv_unbind)
	private TextView tvUnbind;
	@InjectView(id = R.id.sas_lv)
	private ListView lv;
	private String _urlStat, _urlGetOrders;

	private Rs _rsCur;
	private Map<WdQueryDay.BeanTimeRangeQuery, Object> mapRsNew;
	private Map<WdQueryDay.BeanTimeRangeQuery, Object> mapRsFinish;
	private byte supplierType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stat_act_supplier);

		tvUnbind.setVisibility(View.GONE);

		getIntent();
		// Kept final so the stat type listener can rebuild the URLs with the same ids after
		// onCreate returns.
		final long a = _shopDO.getId();
		final long b = _supplierDO.getId();

		supplierType = _supplierDO.getType();
		wtb.setText(new StringBuilder(_supplierDO.getName()).append("-").append(_shopDO.getName()));

		wsst.setOnStatTypeChangedListener(new WdSupplyStatType.OnStatTypeChangedListener() {

			@Override
			public void onStatTypeChanged(byte statType) {
				// keep the cached results of each stat type separately
				if (statType == 1) {
					mapRsNew = wdq.getAllRs();
					if (mapRsFinish == null) {
						mapRsFinish = new HashMap<WdQueryDay.BeanTimeRangeQuery, Object>();
					}
					wdq.replaceAllRs(mapRsFinish);
				} else {
					mapRsFinish = wdq.getAllRs();
					if (mapRsNew == null) {
						mapRsNew = new HashMap<WdQueryDay.BeanTimeRangeQuery, Object>();
					}
					wdq.replaceAllRs(mapRsNew);
				}

				// The URLs must be rebuilt before exeQuery, because rqStat reads _urlStat when it
				// builds the request.
				initUrl(statType, a, b);

				wdq.exeQuery();
			}
		});
		// Builds the initial prefixes from the widget's current stat type, before any query
		// listener is set that could run rqStat.
		initUrl(wsst.getStatType(), a, b);

		wdq.setOnQueryListener(new WdQueryDay.OnQueryListener() {

			@Override
			public void query(int dayBegin, int dayEnd) {
				rqStat(dayBegin, dayEnd);
			}
		});
		_adapter = new AdapterOrder();
		lv.setAdapter(_adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
				// _orders is the adapter's backing list, so the row position indexes it directly.
				SupplyOrderDO order = _orders.get(posi);

				Intent intent = new Intent(ActStatSupplyCustomer.this, ActSupplyOrderDetail.class);
				// The order is handed over through a static setter rather than the Intent, so it
				// must be set before startActivity.
				ActSupplyOrderDetail.setOrder(order, wtb.getTextTitle());
				startActivity(intent);
			}
		});

	}

	/**
	 * Both prefixes end with an open parameter; with supplierType 2, a 5, b 9 and stat 1, _urlStat
	 * is "shop/statAB?rqT=2&a=5&b=9&stat=1&dayBegin=", to which rqStat appends e.g.
	 * "20&dayEnd=27".
	 */
	private void initUrl(byte statType, final long a, final long b) {
		_urlStat = new StringBuilder("shop/statAB?rqT=").append(supplierType).append("&a=").append(a).append("&b=").append(b).append("&stat=")
				.append(statType).append("&dayBegin=").toString();
		_urlGetOrders = new StringBuilder("shop/getStatOrdersAB?rqT=").append(supplierType).append("&a=").append(a).append("&b=").append(b)
				.append("&stat=").append(statType).append("&idBegin=").toString();
	}

	/**
	 * Bound to vTotal through the InjectView click attribute.
	 */
	public void onClickCallback(View v) {
		rqGetStatOrders();
	}

	/**
	 * A cached result for the same range is shown without a request; on a failed response nothing
	 * is cached and the display is left unchanged.
	 */
	private void rqStat(final int begin, final int end) {
		Rs rs = (Rs) wdq.getQueryRs(begin, end);
		if (rs != null) {
			showRs(rs);
		} else {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {

				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						Rs rs = new Rs(BbgJSONUtil.getJSONArray(jo, "data"));
						wdq.saveQueryRsCur(rs);
						showRs(rs);
					}
				}

				@Override
				public StringBuilder urlPathAndData() {
					// Read when the request is sent, so it uses whichever prefix initUrl set last.
					return new StringBuilder(_urlStat).append(begin).append("&dayEnd=").append(end);
				}
			});
		}
	}

	private void rqGetStatOrders() {
		// Captured locally so the response is tied to the Rs that was current when the request
		// started, even if the user changes the range meanwhile.
		final Rs rsStat = _rsCur;
		if (rsStat == null) {
			return;
		}
		// A non-null list means this Rs was already fetched, so no request is made.
		if (rsStat.orders != null) {
			showOrders();
		} else {
			NetBbg.getBbgUi(new NetBbg.GetBbg() {

				@Override
				public void response(JSONObject jo) {
					if (NetBbg.isSuc(jo)) {
						JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
						int len = ja.length();
						// The list is stored on rsStat even when it is no longer current, so going
						// back to that range later shows it without a new request.
						List<SupplyOrderDO> ds = rsStat.orders = new ArrayList<SupplyOrderDO>(len);
						for (int i = 0; i < len; i++) {
							ds.add(SupplyOrderDO.getInsStat(BbgJSONUtil.getJSONObjectAt(ja, i), supplierType));
						}
						// Only a still-current result is shown, so a late response cannot replace
						// the list of a newer range.
						if (rsStat == _rsCur) {
							showOrders();
						}
					}

				}

				@Override
				public StringBuilder urlPathAndData() {
					// The order id span comes from the stat result, so only the orders counted in
					// that summary are requested.
					return new StringBuilder(_urlGetOrders).append(rsStat.getIdBegin()).append("&idEnd=").append(rsStat.getIdEnd());
				}
			});
		}
	}

	private void showRs(Rs rs) {
		// Set first because showOrders copies from _rsCur.
		_rsCur = rs;

		tvNum.setText(Integer.toString(rs.getNum()));
		tvTotal.setText(MyUtils.getMoneyNum(rs.getTotal()));

		// Hides the list until this range's orders are loaded, so rows from a previous range never
		// sit under new totals.
		if (rs.orders == null) {
			lv.setVisibility(View.GONE);
		} else {
			showOrders();
		}
	}

	/**
	 * One list instance for the adapter's whole life; showOrders refills it in place rather than
	 * replacing it.
	 */
	private List<SupplyOrderDO> _orders = new ArrayList<SupplyOrderDO>();
	private AdapterOrder _adapter;

	private void showOrders() {
		lv.setVisibility(View.VISIBLE);

		_orders.clear();
		_orders.addAll(_rsCur.orders);
		_adapter.notifyDataSetChanged();
	}

	private class AdapterOrder extends BaseAdapter {
		LayoutInflater _inf = LayoutInflater.from(ActStatSupplyCustomer.this);

		@Override
		public int getCount() {
			return _orders.size();
		}

		@Override
		public Object getItem(int posi) {
			return _orders.get(posi);
		}

		@Override
		public long getItemId(int posi) {
			return posi;
		}

		@Override
		public View getView(int posi, View v, ViewGroup parent) {
			ViewHolder h;
			// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
			// row reuses them.
			if (v == null) {
				h = new ViewHolder();
				v = _inf.inflate(R.layout.supply_stat_item_order, null);
				v.setTag(h);

				h.tvMeal = (TextView) v.findViewById(R.id.ssio_tv_meal);
				h.tvTotal = (TextView) v.findViewById(R.id.ssio_tv_total);
				h.tvTimeOrder = (TextView) v.findViewById(R.id.ssio_tv_time_order);
				h.tvTimeLast = (TextView) v.findViewById(R.id.ssio_tv_time_last);
				h.tvStatus = (TextView) v.findViewById(R.id.ssio_tv_status);

				h.tvOgs = (TextView) v.findViewById(R.id.ssio_tv_ogs);
			} else {
				h = (ViewHolder) v.getTag();
			}

			SupplyOrderDO orderDO = _orders.get(posi);
			h.tvMeal.setText(Integer.toString(orderDO.getSn()));
			h.tvTotal.setText(MyUtils.getMoneyNum(orderDO.getTotal()));
			h.tvTimeOrder.setText(MyUtils.getFormatDate(orderDO.getOrderTime()));
			// Status above 4 shows its own text and last time; otherwise the row reads as new and
			// the last time is cleared, which keeps a recycled row from showing another order's
			// time.
			if (orderDO.getStatus() > 4) {
				h.tvStatus.setText(orderDO.getStatusResid());
				h.tvTimeLast.setText(MyUtils.getFormatDate(orderDO.getTime()));
			} else {
				h.tvTimeLast.setText("");
				h.tvStatus.setText(R.string.order_status_new);
			}

			h.tvOgs.setText(orderDO.getOgNames());

			return v;
		}

	}

	private class ViewHolder {
		TextView tvMeal, tvTotal, tvTimeOrder, tvTimeLast, tvStatus, tvOgs;
	}

}
