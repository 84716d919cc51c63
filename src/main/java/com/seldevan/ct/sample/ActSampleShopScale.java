/*
 * Shows one shop's sample settings and its sample orders grouped by day. The shop arrives through
 * the static setShop before launch. onCreate builds the order list, then requests goods and
 * workers, and each response fills its TextView. Orders live in a SparseArray keyed by day and
 * shared with LogicSample, which also records spans of days known to have no orders. rqOrders
 * checks loaded days and those spans before asking the server. AdapterOrder draws the map newest
 * first, and each day's meals go in a nested list drawn by AdapterOrderMeal.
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

public final class ActSampleShopScale extends BaseAct{
	/**
	 * Static so the launcher can hand the shop over before the activity exists; initOrder and
	 * every request URL read it, so setShop must run before onCreate.
	 */
	private static ShopDO _shop;
	private AdapterOrder _adaOrder;
	private LayoutInflater _inf;
	/**
	 * Keys ascend by day. A value is either that day's orders or a one-item list whose item
	 * carries only a no-order span text, stored under the span's first day.
	 */
	private SparseArray<List<SampleOrderDO>> _orders;// <天, 当天订单或无订单跨度>
	private WdQueryByDay _wq;
	/**
	 * Holds the no-order spans and the day encoding that every key here uses.
	 */
	private LogicSample _logic= LogicSample.getIns();

	/**
	 * The click attribute routes taps on the refresh text to onClickCallback.
	 */
	@InjectView(id=R.id.sas_tv_refresh, click="onClickCallback")
	private TextView tvRefresh;
	@InjectView(id=R.id.sas_tv_g)
	private TextView tvG;
	@InjectView(id=R.id.sas_tv_box)
	private TextView tvBox;
	@InjectView(id=R.id.sas_tv_goods)
	private TextView tvGoods;
	@InjectView(id=R.id.sas_tv_hr)
	private TextView tvHr;
	@InjectView(id=R.id.sas_lv_order)
	private ListView lvOrder;
	
	@InjectView(id=R.id.sas_wtb)
	private WdTopBar wtb;
	

	static void setShop(ShopDO shop){
		_shop= shop;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sample_act_shop);
		initOrder();
		initGoods();
	}
	
	private void initGoods(){
		rqGoods();
		rqGetWorkers();
	}
	
	private void initOrder(){
		wtb.setText(_shop.getNameFull());
		this._inf= LayoutInflater.from(this);
		// The map is shared with the logic before the first request, so the spans the logic
		// records and the days loaded here describe the same data; the first request is for today.
		if(this._orders== null){
			this._orders= new SparseArray<>();
			this._logic.setOrders(this._orders);
			rqOrders(this._logic.getDay(Calendar.getInstance()));
		}
		this._adaOrder= new AdapterOrder();
		this.lvOrder.setAdapter(this._adaOrder);
		// The day picker sits in the footer, below the oldest day, and each pick goes through
		// rqOrders, so it gets the loaded-day and span checks.
		this._wq= new WdQueryByDay(this,
				new WdQueryByDay.OnQueryByDay(){
					@Override
					public void query(int day, boolean isCustom) {
						rqOrders(day);
					}
		});
		this.lvOrder.addFooterView(this._wq);
		this.lvOrder.setDividerHeight(0);
		
		this.wtb.setOnClickListenerTitle(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActShopDetail.setShop(_shop);
				Intent in= new Intent(ActSampleShopScale.this, ActShopDetail.class);
				startActivity(in);
			}
		});
	}
	
	/**
	 * Refresh reloads only goods and workers; loaded orders and spans stay as they are.
	 */
	public void onClickCallback(View v){
		initGoods();
	}
	
	private void rqGoods(){
		NetBbg.getBbgUi(new NetBbg.GetBbg(){
			@Override
			public void response(JSONObject jo) {
				// On a failed response the views keep their previous text.
				if(NetBbg.isSuc(jo)){
					JSONObject jo2= BbgJSONUtil.getJSONObject(jo, "data");
					showG(BbgJSONUtil.getJSONArray(jo2, "gs"), tvG);
					showG(BbgJSONUtil.getJSONArray(jo2, "box"), tvBox);
					JSONArray ja= BbgJSONUtil.getJSONArray(jo2, "goodses");
					StringBuilder sb= new StringBuilder();
					for(int i= 0, sz= ja.length(); i< sz; ++i)
						sb.append(BbgJSONUtil.getString(BbgJSONUtil.getJSONObjectAt(ja, i), "name")).append("、");
					// Drops the trailing "、"; with no goods the text is left unchanged.
					if(sb.length()> 0)
						tvGoods.setText(sb.substring(0, sb.length()- 1));
				}
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("sample/getGoodsesShop").append("?fk=").
						append(_shop.getId());
			}
			// Example: [100, 250] gives "100g、250g". An empty array gives "未设置", and a null array
			// leaves the view untouched. A non-integer element is skipped after its stack trace is
			// printed.
			private void showG(JSONArray ja, TextView tv){
				if(ja!= null){
					StringBuilder sb= new StringBuilder();
					for(int i= 0, sz= ja.length(); i< sz; ++i){
						try {
							sb.append(ja.getInt(i)).append("g、");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(sb.length()> 0)
						tv.setText(sb.substring(0, sb.length()- 1));
					else
						tv.setText("未设置");
				}
			}
		});
	}
	
	private void rqGetWorkers(){
		NetBbg.getBbgUi(new NetBbg.GetBbg(){
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					JSONArray ja= BbgJSONUtil.getJSONArray(jo,"data");
					StringBuilder sb= new StringBuilder();
					for(int i= 0, sz= ja.length(); i< sz; ++i)
						sb.append(BbgJSONUtil.getString(BbgJSONUtil.getJSONObjectAt(ja, i), "name")).append(", ");
					// The separator is two characters long, so two are cut.
					if(sb.length()> 0)
						tvHr.setText(sb.substring(0, sb.length()- 2));
				}
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("mer/getWorkerList").append("?fk=").
						append(_shop.getId()).append("&type=1");
			}
		});
	}
	
	/**请求dayRq指定天的订单，并记录无订单跨度*/
	private void rqOrders(final int dayRq){
		final LogicSample logic= this._logic;
		final SparseArray<List<SampleOrderDO>> orders= this._orders;
		//点击再查询的天数与当前餐不同时才验查
		if(dayRq!= logic.getDay(Calendar.getInstance())){
			//已加载过则直接定位
			int iExist= orders.indexOfKey(dayRq);
			if(iExist> -1){
				// The list is reversed, so map index i is row size-i-1; with 5 days, index 1 is
				// row 3.
				lvOrder.setSelection(orders.size()- iExist- 1);
				return;
			}
		}
		// A non-null result is the span [start, end] that holds the day.
		int[] bbgDay= logic.isInNoOrderSpan(dayRq);
		if(bbgDay!= null){
			final StringBuilder sbNoOrder= new StringBuilder();
			// MAX_VALUE as the end means open-ended after start, a start of 0 means open-ended
			// before end, and otherwise the span is a closed range.
			if(bbgDay[1]== Integer.MAX_VALUE){
				logic.appendDay(sbNoOrder, bbgDay[0]);
				sbNoOrder.append(getResources().getString(R.string.after));
			}else if(bbgDay[0]> 0){
				logic.appendDay(sbNoOrder, bbgDay[0]);
				sbNoOrder.append("~");
				logic.appendDay(sbNoOrder, bbgDay[1]);
			}else{
				logic.appendDay(sbNoOrder, bbgDay[1]);
				sbNoOrder.append(getResources().getString(R.string.before));
			}
			sbNoOrder.append(getResources().getString(R.string.sample_no_order));
			Toast.makeText(this, sbNoOrder, Toast.LENGTH_SHORT).show();
			//在无订单跨度中，定位到第一个比请求天数大的已加载日期
			int len= orders.size();
			// Keys ascend, so the first larger key is the nearest later loaded day. If there is
			// none, the list does not move.
			for(int i= 0;i< len; ++i){
				if(dayRq< orders.keyAt(i)){
					this.lvOrder.setSelection(len- i- 1);
					return;
				}
			}
			return;
		}
		
		NetBbg.getBbgUi(new NetBbg.GetBbg(){
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					JSONObject jo2= BbgJSONUtil.getJSONObject(jo,"data");
					// The returned day can differ from the one requested, and the order list is
					// stored under the returned day.
					int day= BbgJSONUtil.getInt(jo2, "day", 0);
					JSONArray ja= BbgJSONUtil.getJSONArray(jo2, "orders");
					int len= ja.length();
					List<SampleOrderDO> ordersDay= new ArrayList<>(len);
					for(int i= 0;i< len; ++i)
						ordersDay.add(new SampleOrderDO(BbgJSONUtil.getJSONObjectAt(ja, i)));
					orders.append(day, ordersDay);
					_wq.setDayCur(day);
					if(dayRq!= day){//如果返回的天数与发送的不同
						int dayLarge= BbgJSONUtil.getInt(jo2, "dayLarge", 0);
						// A positive dayLarge marks a later day with orders. For returned day D,
						// the days D+1 through dayLarge-1 are empty, and one placeholder for them
						// is stored under D+1.
						if(dayLarge> 0){//在最近一餐前
							logic.addNoOrderSpan(day, dayLarge);//逻辑上的
							Calendar cldBegin= _logic.getCalendar(day);
							// 86400000 ms is one day, so the label starts the day after D and ends
							// the day before dayLarge.
							cldBegin.setTimeInMillis(cldBegin.getTimeInMillis()+ 86400000);
							Calendar cldEnd= logic.getCalendar(dayLarge);
							cldEnd.setTimeInMillis(cldEnd.getTimeInMillis()- 86400000);
							StringBuilder sbNoOrderSpan= new StringBuilder();
							logic.appendCalendarDay(sbNoOrderSpan, cldBegin);
							sbNoOrderSpan.append("~");
							logic.appendCalendarDay(sbNoOrderSpan, cldEnd);
							sbNoOrderSpan.append(getResources().getString(R.string.sample_no_order));
							List<SampleOrderDO> dayNoOrders= new ArrayList<>();
							dayNoOrders.add(new SampleOrderDO(sbNoOrderSpan));
							orders.append(logic.getDay(cldBegin), dayNoOrders);
						}else{
							// With no later day, every day after D is empty, so a span from D+1
							// without end is recorded, unless today itself was requested.
							int today= logic.getDay(Calendar.getInstance());
							if(today!= dayRq){
								Calendar cldBegin= logic.getCalendar(day);
								cldBegin.setTimeInMillis(cldBegin.getTimeInMillis()+ 86400000);
								int dayBegin= logic.getDay(cldBegin);
								logic.addNoOrderSpan(dayBegin, Integer.MAX_VALUE);//逻辑上的
								StringBuilder sbNoOrderSpan= new StringBuilder();
								logic.appendCalendarDay(sbNoOrderSpan, cldBegin);
								sbNoOrderSpan.append(getResources().getString(R.string.after))
									.append(getResources().getString(R.string.sample_no_order));
								List<SampleOrderDO> dayNoOrders= new ArrayList<>();
								dayNoOrders.add(new SampleOrderDO(sbNoOrderSpan));
								orders.append(dayBegin, dayNoOrders);
							}
						}
					}
				}else{//返回无查询可显示的订单，起始订单之后或返回全部最近的餐
					// Failure branch. A positive dayLarge means no orders before it: the span 0 to
					// dayLarge is recorded and a "before" placeholder is keyed at the day before
					// dayLarge. Otherwise a plain placeholder is keyed at 0 and the picker moves
					// to tomorrow.
					JSONObject jo2= BbgJSONUtil.getJSONObject(jo, "data");
					int day= BbgJSONUtil.getInt(jo2, "dayLarge", 0);
					List<SampleOrderDO> dayOrders= new ArrayList<>();
					StringBuilder sbNoOrderSpan= new StringBuilder();
					if(day> 0){
						logic.addNoOrderSpan(0, day);//逻辑上的
						Calendar cld= logic.getCalendar(day);
						cld.setTimeInMillis(cld.getTimeInMillis()- 86400000);
						logic.appendCalendarDay(sbNoOrderSpan, cld);
						day= logic.getDay(cld);
						sbNoOrderSpan.append(getString(R.string.before)).append(getString(R.string.sample_no_order));
					}else{
						Calendar cld= Calendar.getInstance();
						cld.setTimeInMillis(cld.getTimeInMillis()+ 86400000);
						_wq.setDayCur(_logic.getDay(cld));
						sbNoOrderSpan.append(getString(R.string.sample_no_order));
					}
					dayOrders.add(new SampleOrderDO(sbNoOrderSpan));
					// Key 0 is below every real day, so this placeholder is drawn last.
					_orders.append(day, dayOrders);
					toast(com.seldevan.common.R.string.load_no_more);
				}
				// Both branches change the map, so the list is redrawn either way.
				_adaOrder.notifyDataSetChanged();
			}
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("sample/getOrdersShop").append("?id=").append(_shop.getId())
						.append("&day=").append(dayRq);
			}
		});
	}
	
	/**
	 * Lets other code in the package redraw the day list after changing the shared map.
	 */
	void notifyDataSetChanged(){
		this._adaOrder.notifyDataSetChanged();
	}
	
	/**
	 * Row 0 is the largest key, so the newest day is at the top.
	 */
	private class AdapterOrder extends BaseAdapter{
		@Override
		public int getCount() {
			return ActSampleShopScale.this._orders.size();
		}

		@Override
		public List<SampleOrderDO> getItem(int position) {
			return ActSampleShopScale.this._orders.valueAt(ActSampleShopScale.this._orders.size()- position- 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolderDay vh;
			if(v== null){
				v= ActSampleShopScale.this._inf.inflate(R.layout.sample_item_order, null);
				vh= new ViewHolderDay();
				vh.lv= (ListView) v.findViewById(R.id.sio_lv_meal);
				vh.tv= (TextView) v.findViewById(R.id.sio_tv_day);
				v.setTag(vh);
			}else{
				vh= (ViewHolderDay) v.getTag();
			}
			int i= ActSampleShopScale.this._orders.size()- position- 1;
			List<SampleOrderDO> dayOrders= ActSampleShopScale.this._orders.valueAt(i);
			// A placeholder is known by its first item carrying span text; real orders have none.
			if(dayOrders.get(0).getNoOrderSpan()== null){
				int day= ActSampleShopScale.this._orders.keyAt(i);
				// Example: key 240315 shows "2024-4-15". The month part is stored zero-based, so
				// one is added.
				StringBuilder sbDay= new StringBuilder("20").append(day/ 10000);
				day%= 10000;
				sbDay.append("-").append(day/ 100+ 1).append("-").append(day% 100);
				vh.tv.setText(sbDay);
				// Each bind builds a fresh meal adapter over that day's list.
				vh.lv.setAdapter(new AdapterOrderMeal(ActSampleShopScale.this._orders.valueAt(i)));
			}else{
				vh.tv.setText(dayOrders.get(0).getNoOrderSpan());
				vh.lv.setAdapter(null);
			}
			return v;
		}
	}
	
	private class AdapterOrderMeal extends BaseAdapter{
		private List<SampleOrderDO> _ordersMeal;
		
		AdapterOrderMeal(List<SampleOrderDO> orders){
			this._ordersMeal= orders;
		}
		
		@Override
		public int getCount() {
			return this._ordersMeal.size();
		}

		@Override
		public SampleOrderDO getItem(int position) {
			return this._ordersMeal.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderMeal vh;
			View v;
			if(convertView== null){
				v= ActSampleShopScale.this._inf.inflate(R.layout.sample_item_order_meal, null);
				vh= new ViewHolderMeal();
				vh.lv= (ListView) v.findViewById(R.id.siom_lv_ogs);
				vh.vMeal= v.findViewById(R.id.siom_v_meal);
				vh.vDestroy= v.findViewById(R.id.siom_v_destroy);
				vh.tvMeal= (TextView) v.findViewById(R.id.siom_tv_meal);
				vh.tvName= (TextView) v.findViewById(R.id.siom_tv_name);
				vh.tvTimeKeep= (TextView) v.findViewById(R.id.siom_tv_time);
				vh.tvNameDestroy= (TextView) v.findViewById(R.id.siom_tv_name_destroy);
				vh.tvTimeDestroy= (TextView) v.findViewById(R.id.siom_tv_time_destroy);
				v.setTag(vh);
			}else{
				vh= (ViewHolderMeal) (v= convertView).getTag();
			}
			final SampleOrderDO orderDO= this._ordersMeal.get(position);
			vh.tvMeal.setText(orderDO.getMealResid());
			List<SampleOrderDO.Status> statuses= orderDO.getStatuses();
			// The first status is shown as the keeper and time; the list must hold at least one
			// status.
			SampleOrderDO.Status status= statuses.get(0);
			vh.tvName.setText(status.getEditor());
			vh.tvTimeKeep.setText(MyUtils.getFormatTime(status.getTime()));
			// Hidden first because recycled rows may still show an earlier order's destroy block.
			vh.vDestroy.setVisibility(View.GONE);
			// Only a last status after the first one can mark destruction.
			if(statuses.size()> 1){
				SampleOrderDO.Status statusEnd= statuses.get(statuses.size()- 1);
				// 9: 已销毁
				if(statusEnd.getStatus()== 9){
					vh.vDestroy.setVisibility(View.VISIBLE);
					vh.tvTimeDestroy.setText(MyUtils.getFormatDateNoYearSingleLine(statusEnd.getTime()));
					vh.tvNameDestroy.setText(statusEnd.getEditor());
				}
			}
			// The order's entries fill the inner list, one text row each.
			vh.lv.setAdapter(new ArrayAdapter<String>(ActSampleShopScale.this, android.R.layout.simple_list_item_1, orderDO.getOgs()));
			vh.vMeal.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
			vh.lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String s= (String) orderDO.getOgs().get(position);
				}
			});
			return v;
		}
	}
	
	private class ViewHolderDay{
		ListView lv;
		TextView tv;
	}
	
	private class ViewHolderMeal{
		ListView lv;
		View vMeal, vDestroy;
		TextView tvMeal, tvName, tvTimeKeep,
		tvNameDestroy, tvTimeDestroy;
	}
}
