/*
 * Shows one order's full detail screen. The caller hands the order over through the static
 * setOrder before the activity starts, and onCreate copies it into orderShown. Header, shop and
 * buyer fields are drawn at once from the bean. Goods, fees, payment, status, score and courier
 * fields are drawn by drawDetails, either right away when the bean already holds a goods list or
 * after rqGetDetail's reply fills the bean. Many sections start hidden and are made visible only
 * when the order has data for them.
 */
package com.seldevan.manage.order;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.ListViewBBG;
import com.seldevan.common.widget.WdTel;
import com.seldevan.manage.app.MyUtils;
import com.vellerix.manage.R;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

/** 订单详情Activity */
public final class ActOrderDetail extends BaseAct implements OrderStatus {
	@InjectView(id = R.id.aod_tv_title)
	private TextView tvTitle; // 标题
	@InjectView(id = R.id.aod_tv_sn)
	private TextView tvSn; // 单号
	@InjectView(id = R.id.oad_tv_order_time)
	private TextView tvOrderTime; // 下单时间
	@InjectView(id = R.id.oad_cour_mode)
	private TextView tvCourMode; // 配送方式
	@InjectView(id = R.id.aod_tv_cour_time)
	private TextView tvCourTime; // 配送时间

	@InjectView(id = R.id.aod_v_shop)
	private View vShop; // shop container
	@InjectView(id = R.id.oad_tv_sname)
	private TextView tvSname; // shop name
	@InjectView(id = R.id.oad_tv_saddr)
	private TextView tvSaddr; // shop address
	@InjectView(id = R.id.oad_wt_shop)
	private WdTel wtShop; // shop phone

	@InjectView(id = R.id.oad_tv_buyer_name)
	private TextView tvBuyerName; // buyer name
	@InjectView(id = R.id.oad_wt_buyer)
	private WdTel wtBuyer; // buyer phone
	@InjectView(id = R.id.oad_tv_buyer_addr)
	private TextView tvBuyerAddr; // buyer address

	@InjectView(id = R.id.oad_v_cour)
	private View vCour; // cour container
	@InjectView(id = R.id.oad_tv_cour_name)
	private TextView tvCourName; // 快递员姓名
	@InjectView(id = R.id.oad_wt_cour)
	private WdTel wtCour; // 快递员电话

	@InjectView(id = R.id.od_lv_goods)
	private ListViewBBG lvGoods; // listView goods
	@InjectView(id = R.id.od_lv_sub)
	private ListView lvSub; // listView subtract
	@InjectView(id = R.id.oad_v_pack)
	private View vPack; // 餐盒费
	@InjectView(id = R.id.oad_tv_pack)
	private TextView tvPack;
	@InjectView(id = R.id.oad_v_freight)
	private View vFreight; // 运费
	@InjectView(id = R.id.oad_tv_freight)
	private TextView tvFreight; // 运费
	@InjectView(id = R.id.oad_tv_paymethod)
	private TextView tvPayMethod; // 支付方式
	@InjectView(id = R.id.oad_tv_total)
	private TextView tvTotal;

	@InjectView(id = R.id.aod_tv_remark)
	private TextView tvRemark; // 备注
	@InjectView(id = R.id.od_v_score)
	private View vScore;
	@InjectView(id = R.id.oad_tv_score_shop)
	private TextView tvScoreShop; // 积分
	@InjectView(id = R.id.oad_tv_score_cour)
	private TextView tvScoreCour; // 快递员奖励积分
	@InjectView(id = R.id.oad_tv_time_last)
	private TextView tvTimeLast;
	@InjectView(id = R.id.oad_tv_pay_status)
	private TextView tvPayStatus; // 支付状态
	@InjectView(id = R.id.oad_tv_status)
	private TextView tvStatus; // 订单状态

	/**
	 * Static hand-off slot written by setOrder. It must be set before onCreate, or the first
	 * getGoodsList call fails on null.
	 */
	private static OrderBean _orderBean; // 当前展示的订单
	/**
	 * Reference taken in onCreate. drawDetails and the network reply work on it, so a later
	 * setOrder does not change what this screen's details use.
	 */
	private OrderBean orderShown; // 本界面展示的订单

	public static void setOrder(final OrderBean order) {
		_orderBean = order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_act_detail);

		orderShown = _orderBean;
		initData();
	}

	private void initData() {
		// A null goods list means the bean holds only list data, so details are fetched and drawn
		// when the reply arrives; otherwise they are drawn at once.
		if (_orderBean.getGoodsList() == null)
			rqGetDetail();
		else
			drawDetails();
		// Runs in both branches, right after any request is started, so the base fields show while
		// the details load.
		drawOrderBase();
	}

	/** 基本显示信息; 没有商品信息 */
	private void drawOrderBase() {
		final OrderBean order = _orderBean;
		// append adds after any text the view already holds from the layout; the other append
		// calls work the same way.
		tvSn.append(Integer.toString(order.getSn()));
		tvOrderTime.append(MyUtils.getFormatDate(order.getOrderTime()));

		tvCourMode.setText(order.getCourModeResid(true));
		final Resources res = getResources();
		// The delivery time row stays hidden unless an expected time exists. Its text is the
		// getCourModeResid(false) string, then the time word, a colon and the time.
		if (order.getTimeExpe() != null) {
			tvCourTime.setText(new StringBuilder(res.getString(order.getCourModeResid(false)))
					.append(res.getString(R.string.time))
					.append(res.getString(com.vellerix.store.R.string.colon))
					.append(order.getTimeExpe()));
			tvCourTime.setVisibility(View.VISIBLE);
		}

		vShop.setVisibility(View.VISIBLE);
		tvSname.setText(order.getsName());
		// A null or empty shop address hides the line instead of leaving a blank row.
		if (order.getsAddr() != null && order.getsAddr().length() > 0)
			tvSaddr.setText(order.getsAddr());
		else
			tvSaddr.setVisibility(View.GONE);
		wtShop.setText(order.getsTel());

		tvBuyerName.setText(order.getName());
		wtBuyer.setText(order.getTel());
		tvBuyerAddr.setText(order.getAddr());
	}

	private void drawDetails() {
		final OrderBean order = orderShown;
		final Resources res = getResources();

		BaseAdapter adapterGoods = new AdapterOrderGoods(this, order.getGoodsList());
		lvGoods.setAdapter(adapterGoods);

		// The pack fee shows only when it is positive, but freight shows whenever it is non-null,
		// so a zero freight still appears.
		if (order.getFeePack() > 0) {
			vPack.setVisibility(View.VISIBLE);
			tvPack.setText(MyUtils.getMoneyWithLabel(order.getFeePack()));
		}
		if (order.getFreight() != null) {
			vFreight.setVisibility(View.VISIBLE);
			tvFreight.setText(MyUtils.getMoneyWithLabel(order.getFreight()));
		}

		// The deduction list gets an adapter only when the total deduction is positive; getListSub
		// must then be non-null, because AdapterSub reads its length.
		if (order.getFeeSub() > 0) {
			AdapterSub adapterSub = new AdapterSub(this, order.getListSub());
			lvSub.setAdapter(adapterSub);
		}

		// Pay method 128 (代购) shows its label, a space and getOrgBuy; every other code shows the
		// online pay method text.
		switch (order.getPayMethod()) {
		case 128: //代购
			final StringBuilder sbPayMethod = new StringBuilder(res.getString(R.string.pay_method_org_buy))
					.append(' ').append(order.getOrgBuy());
			tvPayMethod.setText(sbPayMethod);
			break;
		default:
			tvPayMethod.setText(order.getPayMethodOnline());
		}
		tvTotal.append(MyUtils.getMoneyWithLabel(order.getTotal()));

		if (MyUtils.unempty(order.getRemark())) {
			tvRemark.setText(order.getRemark());
			tvRemark.setVisibility(View.VISIBLE);
		}
		if (order.getTitle() != null) { // 标题
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.append(order.getTitle());
		}

		// 支付状态 8 为已支付
		tvPayStatus.append(res.getString(order.getPayStatus() == PayStatus.PAY_STATUAS_PAID ? R.string.ss_paid : R.string.ss_unpaid));
		tvStatus.append(res.getString(order.getStatusResid()));
		tvTimeLast.setText(MyUtils.getFormatDate(order.getTimeLast()));
		// The courier reward is nested under the shop score check, so it stays hidden whenever the
		// shop score is zero or less, even if its own value is positive.
		if (order.getScore() > 0) {
			vScore.setVisibility(View.VISIBLE);
			tvScoreShop.append(Integer.toString(order.getScore()));
			if (order.getScoreCour() > 0) {
				tvScoreCour.setVisibility(View.VISIBLE);
				tvScoreCour.append(Integer.toString(order.getScoreCour()));
			}
		}
		// A courier id above zero means a courier is assigned; otherwise the courier section stays
		// hidden.
		if (order.getCourWorkerId() > 0) { //有快递员
			vCour.setVisibility(View.VISIBLE);
			tvCourName.setText(order.getCourWorkerName());
			wtCour.setText(order.getCourWorkerTel());
		}
	}

	/** 获取该订单的详细信息, 商品列表 */
	private void rqGetDetail() {
		// The callback pair given to NetBbg.getBbgUi: urlPathAndData supplies the path and query,
		// and response gets the JSON reply.
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// Only a reply that isSuc accepts fills the bean from its data object and draws
				// the details; any other reply leaves the detail section empty.
				if (NetBbg.isSuc(jo)) {
					orderShown.setDetail(JSONUtil.getJSONObject(jo, "data"));
					drawDetails();
				}
			}
			@Override
			public StringBuilder urlPathAndData() {
				// Example: id 42 and type 1 give
				// order/get_order_detail?rqGoods=true&rqAll=true&id=42&type=1.
				return new StringBuilder("order/get_order_detail")
						.append("?rqGoods=true&rqAll=true&id=").append(_orderBean.getId())
						.append("&type=").append(_orderBean.getType());
			}
		});
	}

}
