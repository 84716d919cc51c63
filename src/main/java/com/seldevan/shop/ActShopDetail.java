/*
 * Shows one shop's details and its order statistics for today, yesterday and a chosen time range.
 * The caller passes the shop through the static setShop before starting the activity. onCreate
 * calls handlePayMethodOfMall, which shows the cached detail or fetches it first; both paths then
 * call showInfo and initData. Today's stats request chains yesterday's, and each result is stored
 * in _mapRs by range type. Tapping a stat cell highlights it and lists that category's orders,
 * either from the stored result or from a follow-up request.
 */
package com.seldevan.shop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.DialogProgressBbg;
import com.seldevan.common.widget.ListViewBBG;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.ActShopCertificate;
import com.seldevan.manage.hr.BeanWorker;
import com.seldevan.manage.order.ActOrderDetail;
import com.seldevan.manage.order.AdapterStatOrder;
import com.seldevan.manage.order.OrderBean;
import com.seldevan.manage.widget.WdQuery;
import com.vellerix.manage.R;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActShopDetail extends BaseAct{
	/**
	 * Shared shop read by nearly every method; setShop must run before the activity is created,
	 * because handlePayMethodOfMall dereferences it straight away in onCreate.
	 */
	private static ShopDO _shop;
	public static void setShop(ShopDO shop){
		_shop = shop;
	}
	
	private final int HANDLER_INITDATA = 0;
	
	@InjectView(id = R.id.asd_wtb)
	private WdTopBar wtb;
	
	@InjectView(id = R.id.asd_v_score)
	private View vScore;
	@InjectView(id = R.id.asd_tv_score_all)
	private TextView tvScoreAll;
	@InjectView(id = R.id.asd_tv_score_num)
	private TextView tvScoreNum;
	@InjectView(id = R.id.asd_tv_score_avg)
	private TextView tvScoreAvg;
	@InjectView(id = R.id.asd_tv_score_null)
	private TextView tvScoreNull;
	
	@InjectView(id = R.id.asd_v_fee)
	private View vFee;
	@InjectView(id = R.id.sd_et_base)
	private EditText etFeeBase;
	@InjectView(id = R.id.sd_et_radio)
	private EditText etFeeRadio;
	
	@InjectView(id = R.id.asd_tv_name)
	private TextView tvCapName;
	@InjectView(click = "onClickCallBack", id = R.id.asd_tv_worker)
	private TextView tvWorker;
	@InjectView(id = R.id.asd_tv_account)
	private TextView tvAccount;
	@InjectView(click = "onClickCallBack", id = R.id.id_shop_detail_contact)
	private TextView tvContact;
	@InjectView(id = R.id.asd_tv_addr)
	private TextView tvAddr;
	
	@InjectView(click = "onClickCallBack", id = R.id.asd_tv_supply)
	private TextView tvSupply;
	@InjectView(id = R.id.id_shop_detail_time)
	private TextView tvTime;

	@InjectView(id = R.id.sad_wq)
    private WdQuery wq;
	@InjectView(id = R.id.ss_cb_no_cour)
	private CheckBox cbNoCour;
	@InjectView(id = R.id.s_lv_orders)
	private ListViewBBG lvOrders;
	private AdapterStatOrder adapterOrders;
	private List<OrderBean> orderList;
	
	/**
	 * Range keys, used both as the type passed to getData and as the keys of _mapRs.
	 */
	private final int TYPE_TODAY = 0, TYPE_YEST = 1, TYPE_CUSTOM = 2;
	@InjectView(click = "onClickCallBack", id = R.id.ss_today_paid)
	private TextView tvTodayPaid;
	@InjectView(click = "onClickCallBack", id = R.id.ss_today_offline)
	private TextView tvTodayOffline;
	@InjectView(click = "onClickCallBack", id = R.id.ss_today_card)
	private TextView tvTodayCard;
	@InjectView(click = "onClickCallBack", id = R.id.ss_today_cancel)
	private TextView tvTodayCancel;
	@InjectView(click = "onClickCallBack", id = R.id.ss_yest_paid)
	private TextView tvYestPaid;
	@InjectView(click = "onClickCallBack", id = R.id.ss_yest_offline)
	private TextView tvYestOffline;
	@InjectView(click = "onClickCallBack", id = R.id.ss_yest_card)
	private TextView tvYestCard;
	@InjectView(click = "onClickCallBack", id = R.id.ss_yest_cancel)
	private TextView tvYestCancel;
	
	@InjectView(id = R.id.ss_v_custom)
	private View vCustomRs;
	@InjectView(click = "onClickCallBack", id = R.id.ss_tv_custom_paid)
	private TextView tvCustomPaid;
	@InjectView(click = "onClickCallBack", id = R.id.ss_tv_custom_offline)
	private TextView tvCustomOffline;
	@InjectView(click = "onClickCallBack", id = R.id.ss_tv_custom_card)
	private TextView tvCustomCard;
	@InjectView(click = "onClickCallBack", id = R.id.ss_tv_custom_cancel)
	private TextView tvCustomCancel;
	
	/**
	 * Select which sub-object clickRsStat reads from a stored result (paid, offline, card, cancel,
	 * in that order); the same number is sent as type in the order-list request.
	 */
	private final int PAID_YES = 0, PAID_OFFLINE = 1, PAID_NO = 2, PAID_CANCEL = 3;
	/**
	 * Holds the latest successful stat result for each range type, and each new response
	 * overwrites its entry; a cell tapped before its range has loaded passes null on to
	 * clickRsStat.
	 */
	private SparseArray<JSONObject> _mapRs = new SparseArray<>();
	
    /**
     * colorStatChecked marks the single selected stat cell; colorStatDef is the cleared background
     * that resetBg restores.
     */
    private int colorStatChecked, colorStatDef;

	@SuppressLint("HandlerLeak")
	private Handler _netHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handlePayMethodOfMall();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_detail);
		
		colorStatChecked = getResources().getColor(com.vellerix.store.R.color.app_style);
		colorStatDef = getResources().getColor(com.seldevan.common.R.color.trasparent);
		
		// Views, the adapter and listeners are set up before the first load, so responses find
		// orderList and adapterOrders already in place.
		initView();
		initStat();
		handlePayMethodOfMall();
	}
	
	private void initView(){
    	// A long press on the account offers one dialog button that copies the account text to the
    	// clipboard.
    	tvAccount.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog ad = new AlertDialog.Builder(ActShopDetail.this)
				.setPositiveButton(R.string.copy_account, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager cbm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cbm.setText(tvAccount.getText().toString());
					}
				}).create();
				ad.show();
				return true;
			}
		});
	}
	
	private void initStat(){
		// The adapter is given this exact list; showResultOrderList clears and refills it in place
		// rather than replacing it, so the adapter keeps seeing the current orders.
		orderList = new ArrayList<>();
		adapterOrders = new AdapterStatOrder(this, orderList);
		lvOrders.setAdapter(adapterOrders);
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Hands the tapped order to the detail screen through its static setter before
				// starting it, the same pattern this screen uses for its shop.
				ActOrderDetail.setOrder(orderList.get(position));
				startActivity(new Intent(ActShopDetail.this, ActOrderDetail.class));
			}
		});
		
		lvOrders.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrderBean order = orderList.get(position);
				MyUtils.call(ActShopDetail.this, order.getTel());
				return true;
			}
		});
		
        wq.setOnQueryListener(new WdQuery.OnQueryListener() {
			
			@Override
			public void query() {
				// A custom query uses the widget's begin and end times with a fresh progress
				// dialog, and its result is shown in the single-line custom row.
				getData(wq.getTimeBegin(), wq.getTimeEnd(), TYPE_CUSTOM, new DialogProgressBbg(ActShopDetail.this, R.string.stat_dm));
			}
		});
        cbNoCour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling the box reloads today, and yesterday through chaining, because
				// typeTotal is read from the box when each request is built; the custom range is
				// not reloaded.
				initData();
			}
		});
	}
	
	private void initData(){
		// Today's window runs from the start of today to the last millisecond of the day. With
		// start T the window is T to T + 86,399,999, which is 24·60·60·1000 − 1.
		getData(MyUtils.getTodayBegin(), MyUtils.getTodayBegin() + 86399999, TYPE_TODAY, new DialogProgressBbg(this, R.string.stat_dm));
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(netRequestCount < 3){
				switch (msg.what) {
				case HANDLER_INITDATA:
	                netRequestCount++;
					getShopInfo();
					break;
				default:
					break;
				}
			}else{
				netRequestCount = 0;
				Toast.makeText(ActShopDetail.this, com.seldevan.common.R.string.t_no_net, Toast.LENGTH_SHORT).show();
			}
		};
	};
	private int netRequestCount = 0;
	
	/**
	 * If the detail is already loaded, it is shown and the stats load at once; otherwise
	 * getShopInfo fetches it and runs the same two steps on success.
	 */
	private void handlePayMethodOfMall(){
		if(_shop.hasDetail()){
			showInfo();
			initData();
		}else{
			getShopInfo();
		}
	}
	
	/**
	 * Click target for the views injected with click="onClickCallBack". Each stat case first
	 * clears all twelve highlights so only the tapped cell stays marked, then opens that cell's
	 * orders from the stored result for its range.
	 */
	public void onClickCallBack(View view){
		switch (view.getId()) {
		case R.id.id_shop_detail_contact:
			MyUtils.dial(this, _shop.getTel());
			break;
		case R.id.asd_tv_supply:
			ActShopBuyLib.setShop(_shop);
			startActivity(new Intent(this, ActShopBuyLib.class));
			break;
		case R.id.asd_tv_worker:
			ActShopCertificate.setShop(_shop);
			startActivity(new Intent(this, ActShopCertificate.class));
			break;
		case R.id.ss_today_paid:
			resetBg();
			tvTodayPaid.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_YES, _mapRs.get(TYPE_TODAY));
			break;
		case R.id.ss_today_offline:
			resetBg();
			tvTodayOffline.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_TODAY));
			break;
		case R.id.ss_today_card:
			resetBg();
			tvTodayCard.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_NO, _mapRs.get(TYPE_TODAY));
			break;
		case R.id.ss_today_cancel:
			resetBg();
			tvTodayCancel.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_TODAY));
			break;
			
		case R.id.ss_yest_paid:
			resetBg();
			tvYestPaid.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_YES, _mapRs.get(TYPE_YEST));
			break;
		case R.id.ss_yest_offline:
			resetBg();
			tvYestOffline.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_YEST));
			break;
		case R.id.ss_yest_card:
			resetBg();
			tvYestCard.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_NO, _mapRs.get(TYPE_YEST));
			break;
		case R.id.ss_yest_cancel:
			resetBg();
			tvYestCancel.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_YEST));
			break;

		case R.id.ss_tv_custom_paid:
			resetBg();
			tvCustomPaid.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_YES, _mapRs.get(TYPE_CUSTOM));
			break;
		case R.id.ss_tv_custom_offline:
			resetBg();
			tvCustomOffline.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_OFFLINE, _mapRs.get(TYPE_CUSTOM));
			break;
		case R.id.ss_tv_custom_card:
			resetBg();
			tvCustomCard.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_NO, _mapRs.get(TYPE_CUSTOM));
			break;
		case R.id.ss_tv_custom_cancel:
			resetBg();
			tvCustomCancel.setBackgroundColor(colorStatChecked);
			clickRsStat(PAID_CANCEL, _mapRs.get(TYPE_CUSTOM));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Picks the category sub-object for type. If it carries an embedded orderList, that list is
	 * shown without a request; otherwise the orders are requested using the id bounds in the
	 * sub-object.
	 */
	private void clickRsStat(int type, JSONObject joAll){
		JSONObject jo = null;
		switch (type) {
		case PAID_YES:
			jo = BbgJSONUtil.getJSONObject(joAll, "paid");
			break;
		case PAID_OFFLINE:
			jo = BbgJSONUtil.getJSONObject(joAll, "offline");
			break;
		case PAID_NO:
			jo = BbgJSONUtil.getJSONObject(joAll, "card");
			break;
		case PAID_CANCEL:
			jo = BbgJSONUtil.getJSONObject(joAll, "cancel");
			break;

		default:
			break;
		}
		JSONArray arrayRs = BbgJSONUtil.getJSONArray(jo, "orderList");
		if(arrayRs != null){
			showResultOrderList(arrayRs, _shop.getType());
		}else{
			getPaidOrderListMob(type, jo, _shop.getId(), _shop.getOrderType());
		}
	}

	/**
	 * Requests the orders of one stat category between the idMin and idMax taken from the stat
	 * sub-object, each defaulting to 0 when absent; on success the list is replaced, and on
	 * failure it is left as it was.
	 */
	private void getPaidOrderListMob(final int type,final JSONObject jo, final Long fk,final int rqType){
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					JSONArray array = JSONUtil.getJSONArray(jo, "data");
					showResultOrderList(array, rqType);
				}
			}

			@Override
			public StringBuilder urlPathAndData() {
				// Example: rqType 3, fk 42, type 1, idMin 100 and idMax 200 build
				// order/get_order_list_stat?rqType=3&fk=42&type=1&idBegin=100&idEnd=200.
				StringBuilder url = new StringBuilder("order/get_order_list_stat").append("?rqType=")
					.append(rqType)
					.append("&fk=").append(fk)
					.append("&type=").append(type)
					.append("&idBegin=").append(BbgJSONUtil.getLong(jo, "idMin", 0));
				return url.append("&idEnd=").append(BbgJSONUtil.getLong(jo, "idMax", 0));
			}
		});
	}
	
	/**
	 * Fetches the organisation detail by the shop's id and type. On success the data object is
	 * stored into the shared shop, then the header is shown and the stats load; on failure nothing
	 * further happens here.
	 */
	private void getShopInfo(){
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			
			@Override
			public void response(JSONObject jo) {
				if(NetBbg.isSuc(jo)){
					_shop.setDetail(BbgJSONUtil.getJSONObject(jo, "data"));
					showInfo();
					initData();
				}
			}
			
			@Override
			public StringBuilder urlPathAndData() {
				return new StringBuilder("org/getOrg").append("?id=").append(_shop.getId())
						.append("&type=").append(_shop.getType());
			}
		});
	}
	
	/**
	 * Fills the header from the shop and from the worker returned by getCap; the score block stays
	 * visible only when at least one score exists.
	 */
	private void showInfo() {
		BeanWorker worker = _shop.getCap();
		tvAccount.setText(worker.getAccount());
		tvCapName.setText(worker.getName());
		wtb.setText(_shop.getNameFull());
		tvContact.setText(_shop.getTel());
		tvAddr.setText(_shop.getAddr());
		tvTime.setText(MyUtils.getFormatDate(_shop.getTime()));
		ShopDO shop = _shop;
		if(shop != null && shop.getScoreNum() > 0){
			tvScoreNull.setVisibility(View.GONE);
			tvScoreNum.setText(Integer.toString(shop.getScoreNum()));
			tvScoreAll.setText(Integer.toString(shop.getScoreAll()));
			// The scoreNum > 0 check above keeps this division from dividing by zero, and integer
			// division truncates: a total of 17 over 4 scores shows 4.
			tvScoreAvg.setText(Integer.toString(shop.getScoreAll() / shop.getScoreNum()));
		}else{
			vScore.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Loads the stats for one time range. A non-success response dismisses the dialog; a success
	 * for today passes the same dialog on to yesterday's request, so it stays open until that
	 * request resolves.
	 */
	private void getData(final long timeBegin, final long timeEnd,final int type, final DialogProgressBbg dialogProgress){
		
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			
			@Override
			public void response(JSONObject jo) {
				if(!NetBbg.isSuc(jo)){
					dialogProgress.dismiss();
				}
				if(NetBbg.isSuc(jo)){
					JSONObject joRs = BbgJSONUtil.getJSONObject(jo, "data");
					if(joRs == null){
						dialogProgress.dismiss();
						return;
					}
					
					// today's result chains the request for the preceding day
					if(type == TYPE_TODAY){
						// Yesterday's window is the full day before today's begin: with begin T it
						// runs from T − 86,400,000 to T − 1.
						getData(timeBegin-86400000L, timeBegin-1, TYPE_YEST, dialogProgress);
					}else{
						dialogProgress.dismiss();
					}
					
					// Stored before rendering so that stat-cell taps read this response.
					_mapRs.put(type, joRs);
					
					switch (type) {
					case TYPE_TODAY:
						
						showResult(tvTodayPaid, BbgJSONUtil.getJSONObject(joRs, "paid"));
						showResult(tvTodayOffline, BbgJSONUtil.getJSONObject(joRs, "offline"));
						showResult(tvTodayCard, BbgJSONUtil.getJSONObject(joRs, "card"));
						showResult(tvTodayCancel, BbgJSONUtil.getJSONObject(joRs, "cancel"));
						break;
						
					case TYPE_YEST:
						
						showResult(tvYestPaid, BbgJSONUtil.getJSONObject(joRs, "paid"));
						showResult(tvYestOffline, BbgJSONUtil.getJSONObject(joRs, "offline"));
						showResult(tvYestCard, BbgJSONUtil.getJSONObject(joRs, "card"));
						showResult(tvYestCancel, BbgJSONUtil.getJSONObject(joRs, "cancel"));
						break;
						
					case TYPE_CUSTOM:
						
						JSONObject joPaid = BbgJSONUtil.getJSONObject(joRs, "paid");
						showResultSingleLine(tvCustomPaid, joPaid);
						showResultSingleLine(tvCustomOffline, BbgJSONUtil.getJSONObject(joRs, "offline"));
						showResultSingleLine(tvCustomCard, BbgJSONUtil.getJSONObject(joRs, "card"));
						showResultSingleLine(tvCustomCancel, BbgJSONUtil.getJSONObject(joRs, "cancel"));
						
						// The custom row becomes visible only after the first successful custom
						// query.
						vCustomRs.setVisibility(View.VISIBLE);
					default:
						break;
					}					
				}
			}
			
			@Override
			public StringBuilder urlPathAndData() {
				// Built when the request is sent; typeTotal is 1 when the checkbox is checked and
				// 0 otherwise.
				return new StringBuilder("order/stat").append("?fk=").append(_shop.getId())
						.append("&rqType=").append(_shop.getOrderType())
						.append("&timeBegin=").append(timeBegin)
						.append("&timeEnd=").append(timeEnd)
						.append("&typeTotal=").append(cbNoCour.isChecked()?1:0);
			}
		});
	}
	
	private void showResultOrderList(JSONArray array, int type){
		orderList.clear();
		// Walks from the last element to the first, so the list shows the server's order reversed;
		// every order is tagged with the shop's order type.
		for (int i = array.length()-1; i > -1; i--) {
			OrderBean order = new OrderBean(BbgJSONUtil.getJSONObjectAt(array, i));
			order.setType(_shop.getOrderType());
			orderList.add(order);
		}
		adapterOrders.notifyDataSetChanged();
	}
	
	/**
	 * Today and yesterday cells show the count and the money on two lines.
	 */
	private void showResult(TextView tv, JSONObject jo){
		showResult(tv, jo, "\n");
	}
	
	private void showResultSingleLine(TextView tv, JSONObject jo){
		showResult(tv, jo, "/");
	}

	/**
	 * A missing num or total counts as 0. Example: num 3, total 1500 and split "/" give "3/"
	 * followed by 1500 formatted by getMoneyWithLabel.
	 */
	private void showResult(TextView tv, JSONObject jo, String split){
		tv.setText(new StringBuilder().append(BbgJSONUtil.getInt(jo, "num", 0))
				.append(split)
				.append(MyUtils.getMoneyWithLabel(BbgJSONUtil.getInt(jo, "total", 0))));
	}
	
	/**
	 * Clears all twelve stat cells, which are every cell onClickCallBack can highlight.
	 */
	private void resetBg(){
		int colorDef = colorStatDef;
		tvTodayPaid.setBackgroundColor(colorDef);
		tvTodayOffline.setBackgroundColor(colorDef);
		tvTodayCard.setBackgroundColor(colorDef);
		tvTodayCancel.setBackgroundColor(colorDef);
		tvYestPaid.setBackgroundColor(colorDef);
		tvYestOffline.setBackgroundColor(colorDef);
		tvYestCard.setBackgroundColor(colorDef);
		tvYestCancel.setBackgroundColor(colorDef);

		tvCustomPaid.setBackgroundColor(colorDef);
		tvCustomOffline.setBackgroundColor(colorDef);
		tvCustomCard.setBackgroundColor(colorDef);
		tvCustomCancel.setBackgroundColor(colorDef);
	}
}
