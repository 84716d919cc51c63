/*
 * Shows one shop's sample orders, grouped by day, together with its goods, sample weights and
 * staff. The shop comes from the static setShop before the activity starts. onCreate builds the
 * day list and fetches today's orders, then loads goods and workers; the footer day picker and the
 * refresh label repeat those requests. Fetched days and "no orders" marker rows share one
 * SparseArray with LogicSample, which also records the spans known to be empty so that later
 * queries inside them skip the network.
 */
package com.seldevan.ct.sample;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.widget.WdQueryByDay;
import com.seldevan.shop.ActShopDetail;
import com.seldevan.shop.ShopDO;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActSampleShop extends BaseAct {

	/**
	 * Static because it is handed over through setShop rather than the Intent; it must be non-null
	 * before onCreate, which reads it at once.
	 */
	private static ShopDO _shop;
	private LayoutInflater _inf;
	private AdapterOrder _adaOrder;
	private WdQueryByDay _wq;
	/**
	 * Keys are day numbers in ascending order and each value holds one day's orders. A marker row
	 * is a single-element list whose element has a non-null no-order span.
	 */
	private SparseArray<List<SampleOrderDO>> _orders;

	private LogicSample _logic = LogicSample.getIns();

	@InjectView(id = R.id.sas_tv_box)
	private TextView tvBox;

	@InjectView(id = R.id.sas_lv_order)
	private ListView lvOrder;
	@InjectView(id = R.id.sas_tv_hr)
	private TextView tvHr;
	@InjectView(id = R.id.sas_tv_g)
	private TextView tvG;
	@InjectView(id = R.id.sas_tv_goods)
	private TextView tvGoods;
	@InjectView(id = R.id.sas_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.sas_tv_refresh, click = "onClickCallback")
	private TextView tvRefresh;

	/**
	 * Call before starting this activity; the shop is also passed on to ActShopDetail when the
	 * title is clicked.
	 */
	static void setShop(ShopDO shop) {
		_shop = shop;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_act_shop);

		initOrder();
		initGoods();
	}

	private void initGoods() {
		rqGoods();
		rqGetWorkers();
	}

	private void initOrder() {
		wtb.setText(_shop.getNameFull());
		_inf = LayoutInflater.from(this);
		// On first creation the map is created, shared with LogicSample and filled starting with
		// today; the adapter and footer below are attached in every case.
		if (_orders == null) {
			_orders = new SparseArray<List<SampleOrderDO>>();
			_logic.setOrders(_orders);
			rqOrders(_logic.getDay(Calendar.getInstance()));
		}
		_adaOrder = new AdapterOrder();
		lvOrder.setAdapter(_adaOrder);
		// Each day picked in the footer goes through rqOrders, so cached days and known empty
		// spans are answered locally.
		_wq = new WdQueryByDay(this, new WdQueryByDay.OnQueryByDay() {
			@Override
			public void query(int day, boolean isCustom) {
				rqOrders(day);
			}
		});
		lvOrder.addFooterView(_wq);
		lvOrder.setDividerHeight(0);
		wtb.setOnClickListenerTitle(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActShopDetail.setShop(_shop);
				Intent intent = new Intent(ActSampleShop.this,
						ActShopDetail.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Bound through the click attribute on tvRefresh; it reloads goods and workers only, not the
	 * order list.
	 */
	public void onClickCallback(View v) {
		initGoods();
	}

	/**
	 * Requests the shop's goods and fills the sample weights, box weights and goods names; nothing
	 * changes unless NetBbg.isSuc accepts the reply.
	 */
	private void rqGoods() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo,
							"data");
					showG(BbgJSONUtil.getJSONArray(jsonObject, "gs"), tvG);
					showG(BbgJSONUtil.getJSONArray(jsonObject, "box"), tvBox);
					JSONArray jaGoods = BbgJSONUtil.getJSONArray(jsonObject,
							"goodses");
					StringBuilder sbGoods = new StringBuilder();
					int len = jaGoods.length();
					for (int i = 0; i < len; i++) {
						sbGoods.append(
								BbgJSONUtil.getString(
										BbgJSONUtil.getJSONObjectAt(jaGoods, i),
										"name")).append("、");
					}
					// Drops the trailing "、"; for names A and B the text "A、B、" becomes "A、B".
					// With no goods the previous text stays.
					if (sbGoods.length() > 0) {
						tvGoods.setText(sbGoods.substring(0,
								sbGoods.length() - 1));
					}
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("sample/getGoodsesShop").append("?fk=")
						.append(_shop.getId());
			}

			// Joins integer weights as "<n>g、" and trims the last separator, so 50 and 100 show
			// "50g、100g". Entries that are not integers are skipped after logging; a missing array
			// leaves the view untouched, while an empty one shows the unset label.
			private void showG(JSONArray jaG, TextView tv) {
				if (jaG == null) {
					return;
				}
				StringBuilder sbG = new StringBuilder();
				int len = jaG.length();
				for (int i = 0; i < len; i++) {
					try {
						sbG.append(jaG.getInt(i)).append("g、");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (sbG.length() > 0) {
					tv.setText(sbG.substring(0, sbG.length() - 1));
				} else {
					tv.setText("未设置");
				}
			}
		});
	}

	/**
	 * Loads workers of type 1 for the shop into tvHr as a comma-separated list.
	 */
	private void rqGetWorkers() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(jo, "data");
					StringBuilder sbName = new StringBuilder();
					for (int i = 0; i < ja.length(); i++) {
						sbName.append(
								BbgJSONUtil.getString(
										BbgJSONUtil.getJSONObjectAt(ja, i),
										"name")).append(", ");
					}
					// Removes the final ", ", which is two characters long.
					if (sbName.length() > 0) {
						tvHr.setText(sbName.substring(0, sbName.length() - 2));
					}
				}
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/getWorkerList").append("?fk=")
						.append(_shop.getId()).append("&type=1");
			}
		});
	}

	/**
	 * Decides whether a day needs a request. A day already in the map, or inside a recorded empty
	 * span, only scrolls the list. Otherwise the reply adds that day and possibly a marker row for
	 * the gap that follows it.
	 */
	private void rqOrders(final int dayRq) {
		final LogicSample logic = _logic;
		final SparseArray<List<SampleOrderDO>> orders = _orders;

		int day;
		// 对于指定天的
		if (dayRq != logic.getDay(Calendar.getInstance())) {
			// 已拉取的留样单，直接跳转
			if ((day = orders.indexOfKey(dayRq)) > -1) {
				// The adapter lists keys newest first, so map index day is list row size - day -
				// 1; with 5 entries, index 1 is row 3.
				lvOrder.setSelection(orders.size() - day - 1);
				return;
			}
		}

		// The array holds the span bounds: an end of Integer.MAX_VALUE means open-ended, and a
		// start of 0 means everything up to the end day.
		int[] existInNoOrder = logic.isInNoOrderSpan(dayRq);
		// 若该天存在于无留样单时间段内，无需拉取，直接跳转至该天所在范围
		if (existInNoOrder != null) {
			StringBuilder sb = new StringBuilder();
			if (existInNoOrder[1] == Integer.MAX_VALUE) {
				logic.appendDay(sb, existInNoOrder[0]);
				sb.append(getResources().getString(R.string.after));
			} else if (existInNoOrder[0] > 0) {
				logic.appendDay(sb, existInNoOrder[0]);
				sb.append("~");
				logic.appendDay(sb, existInNoOrder[1]);
			} else {
				logic.appendDay(sb, existInNoOrder[1]);
				sb.append(getResources().getString(R.string.before));
			}
			sb.append(getResources().getString(R.string.sample_no_order));
			Toast.makeText(this, sb, Toast.LENGTH_SHORT).show();
			// Finds the first key after dayRq at index i. Row len - i is the entry at index i - 1,
			// the last key not after dayRq, which is usually the marker covering that day.
			for (int i = 0, len = orders.size(); i < len; i++) {
				if (dayRq < orders.keyAt(i)) {
					lvOrder.setSelection(len - i);
					break;
				}
			}
			return;
		}
		// 否则，拉取数据
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			
			@Override
			public void response(JSONObject jo) {
				if (NetBbg.isSuc(jo)) {
					JSONObject jsonObject = BbgJSONUtil.getJSONObject(jo, "data");
					// The reply may return a different day than dayRq, namely the nearest day that
					// has orders; that day is the one stored.
					int day=BbgJSONUtil.getInt(jsonObject, "day", 0);
					JSONArray ja = BbgJSONUtil.getJSONArray(jsonObject, "orders");
					int len = ja.length();
					List<SampleOrderDO> dayOrders = new ArrayList<SampleOrderDO>(
							len);
					for (int i = 0; i < len; i++) {
						dayOrders.add(new SampleOrderDO(BbgJSONUtil
								.getJSONObjectAt(ja, i)));
					}
					// SparseArray.append still keeps keys sorted when a key arrives out of order,
					// so the newest-first order of the adapter holds.
					orders.append(day, dayOrders);
					// Moves the picker to the returned day, so the next query continues from it.
					_wq.setDayCur(day);
					// 拉取的不是指定天的
					if (dayRq != day) {
						int dayLarge = BbgJSONUtil.getInt(jsonObject, "dayLarge", 0);
						// 该天之前存在最近留样单，标记无留样单时间段
						if (dayLarge > 0) {
							logic.addNoOrderSpan(day, dayLarge);
							Calendar cldBegin = _logic.getCalendar(day);
							cldBegin.setTimeInMillis(cldBegin.getTimeInMillis()
									+ 86400000L);
							Calendar cldEnd = logic.getCalendar(dayLarge);
							cldEnd.setTimeInMillis(cldEnd.getTimeInMillis()
									- 86400000L);
							StringBuilder sbNoOrderSpan = new StringBuilder();
							logic.appendCalendarDay(sbNoOrderSpan, cldBegin);
							sbNoOrderSpan.append("~");
							logic.appendCalendarDay(sbNoOrderSpan, cldEnd);
							sbNoOrderSpan.append(getResources().getString(
									R.string.sample_no_order));
							List<SampleOrderDO> dayNoOrders = new ArrayList<SampleOrderDO>();
							dayNoOrders.add(new SampleOrderDO(sbNoOrderSpan));

							orders.append(logic.getDay(cldBegin), dayNoOrders);
						} else {
							// 该天之后无留样单，标记无留样单时间段
							int today = logic.getDay(Calendar.getInstance());
							// With no later day known, everything from the day after day onward is
							// marked empty with an open end. This is skipped when today itself was
							// requested, because new orders can still arrive.
							if (today != dayRq) {
								Calendar cldBegin = logic.getCalendar(day);
								cldBegin
										.setTimeInMillis(cldBegin
												.getTimeInMillis()
												+ 86400000L);
								int dayBegin = logic.getDay(cldBegin);
								logic.addNoOrderSpan(dayBegin, Integer.MAX_VALUE);
								StringBuilder sbNoOrderSpan = new StringBuilder();
								logic.appendCalendarDay(sbNoOrderSpan,
										cldBegin);
								sbNoOrderSpan.append(
										getResources().getString(
												R.string.after)).append(
										getResources().getString(
												R.string.sample_no_order));
								List<SampleOrderDO> dayNoOrders = new ArrayList<SampleOrderDO>();
								dayNoOrders.add(new SampleOrderDO(sbNoOrderSpan));

								orders.append(dayBegin, dayNoOrders);
							}
						}
					}
				} else {
					// 从未添加留样单/无比该天更新的留样单
					JSONObject data = BbgJSONUtil.getJSONObject(jo, "data");
					int day = BbgJSONUtil.getInt(data, "dayLarge", 0);
					List<SampleOrderDO> dayOrders = new ArrayList<SampleOrderDO>();
					StringBuilder sbNoOrderSpan = new StringBuilder();
					// 该天之前无留样单，标记无留样单时间段
					if (day > 0) {
						logic.addNoOrderSpan(0, day);
						Calendar cld = logic.getCalendar(day);
						cld.setTimeInMillis(cld.getTimeInMillis()
								- 86400000L);
						logic.appendCalendarDay(sbNoOrderSpan, cld);
						day = logic.getDay(cld);
						sbNoOrderSpan.append(getString(R.string.before));
						sbNoOrderSpan.append(getString(R.string.sample_no_order));
					} else {
						// 从未添加留样单，指定天之后无需继续拉取
						Calendar cld = Calendar.getInstance();
						cld.setTimeInMillis(cld.getTimeInMillis()
								+ 86400000L);
						_wq.setDayCur(_logic.getDay(cld));
						sbNoOrderSpan.append(getString(R.string.sample_no_order));
					}
					dayOrders.add(new SampleOrderDO(sbNoOrderSpan));
					_orders.append(day, dayOrders);
					toast(com.seldevan.common.R.string.load_no_more);
				}
				// Runs after either branch so that new days and marker rows appear.
				_adaOrder.notifyDataSetChanged();
			}
			
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("sample/getOrdersShop").append("?id=")
						.append(_shop.getId()).append("&day=").append(dayRq);
			}
		});
		
	}
	
	/**
	 * Lets code outside this class refresh the day list after changing the shared map.
	 */
	void notifyDataSetChanged() {
		_adaOrder.notifyDataSetChanged();
	}

	/**
	 * Lists one day's orders, one row per meal, each with its own list of ogs strings.
	 */
	private class AdapterOrderMeal extends BaseAdapter {

		private List<SampleOrderDO> _ordersMeal;

		AdapterOrderMeal(List<SampleOrderDO> orders) {
			_ordersMeal = orders;
		}

		@Override
		public int getCount() {
			return _ordersMeal.size();
		}

		@Override
		public SampleOrderDO getItem(int position) {
			return _ordersMeal.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolderMeal holder;
			if (v == null) {
				v = _inf.inflate(R.layout.sample_item_order_meal, null);
				holder = new ViewHolderMeal();
				holder.lv = (ListView) v.findViewById(R.id.siom_lv_ogs);
				holder.vMeal = v.findViewById(R.id.siom_v_meal);
				holder.vDestroy = v.findViewById(R.id.siom_v_destroy);
				holder.tvMeal = (TextView) v.findViewById(R.id.siom_tv_meal);
				holder.tvName = (TextView) v.findViewById(R.id.siom_tv_name);
				holder.tvTimeKeep = (TextView) v.findViewById(R.id.siom_tv_time);
				holder.tvNameDestroy = (TextView) v
						.findViewById(R.id.siom_tv_name_destroy);
				holder.tvTimeDestroy = (TextView) v
						.findViewById(R.id.siom_tv_time_destroy);
				v.setTag(holder);
			} else {
				holder = (ViewHolderMeal) v.getTag();
			}

			final SampleOrderDO orderDO = _ordersMeal.get(position);
			holder.tvMeal.setText(orderDO.getMealResid());
			List<SampleOrderDO.Status> statuses = orderDO.getStatuses();
			// The first status holds who kept the sample and when; getStatuses must not be empty.
			SampleOrderDO.Status status = statuses.get(0);
			holder.tvName.setText(status.getEditor());
			holder.tvTimeKeep.setText(MyUtils.getFormatTime(status.getTime()));

			holder.vDestroy.setVisibility(View.GONE);
			// The destroy block is reset first because rows are recycled. It shows only when there
			// are at least two statuses and the last has code 9.
			if (statuses.size() > 1) {
				SampleOrderDO.Status statusEnd = statuses
						.get(statuses.size() - 1);
				if (statusEnd.getStatus() == 9) {
					holder.vDestroy.setVisibility(View.VISIBLE);
					holder.tvTimeDestroy.setText(MyUtils
							.getFormatDateNoYearSingleLine(statusEnd.getTime()));
					holder.tvNameDestroy.setText(statusEnd.getEditor());
				}
			}

			holder.lv.setAdapter(new ArrayAdapter<String>(ActSampleShop.this,
					android.R.layout.simple_list_item_1, orderDO.getOgs()));

			holder.vMeal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String s = (String) orderDO.getOgs().get(position);
				}
			});
			return v;
		}
	}

	/**
	 * Adapter over the shared map; position 0 is the largest key, so the newest day comes first.
	 */
	private class AdapterOrder extends BaseAdapter {

		@Override
		public int getCount() {
			return _orders.size();
		}

		@Override
		public List<SampleOrderDO> getItem(int position) {
			return _orders.valueAt(_orders.size() - position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderDay holder;
			if (v == null) {
				v = _inf.inflate(R.layout.sample_item_order, null);
				holder = new ViewHolderDay();
				holder.lv = (ListView) v.findViewById(R.id.sio_lv_meal);
				holder.tv = (TextView) v.findViewById(R.id.sio_tv_day);
				v.setTag(holder);
			} else {
				holder = (ViewHolderDay) v.getTag();
			}
			int i = _orders.size() - position - 1;
			List<SampleOrderDO> dayOrders = _orders.valueAt(i);
			// A marker row shows only its span text and clears the inner meal list.
			if (dayOrders.get(0).getNoOrderSpan() == null) {
				int day = _orders.keyAt(i);
				// The key is decoded as year = key / 10000 after a "20" prefix, month = (key %
				// 10000) / 100 + 1, which implies a zero-based month, and day of month = key %
				// 100.
				StringBuilder sbDay = new StringBuilder("20");
				sbDay.append(day / 10000);
				day %= 10000;
				holder.tv.setText(sbDay.append("-")
						.append(day / 100 + 1).append("-").append(day % 100));
				holder.lv.setAdapter(new AdapterOrderMeal(_orders.valueAt(i)));
			} else {
				holder.tv.setText(dayOrders.get(0).getNoOrderSpan());
				holder.lv.setAdapter(null);
			}
			return v;
		}
	}

	private class ViewHolderDay {
		TextView tv;
		ListView lv;
	}

	private class ViewHolderMeal {
		View vMeal, vDestroy;
		TextView tvMeal, tvName, tvTimeKeep, tvNameDestroy, tvTimeDestroy;
		ListView lv;
	}

}
