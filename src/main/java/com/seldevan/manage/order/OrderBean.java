/*
 * Holds one order for the management screens and turns its numeric codes into string resource ids
 * for display. The JSON constructor fills list-level fields such as id, table number, customer,
 * times, status, pay status, type and store id. A later setDetail call adds totals, fees, remark
 * and courier data, from either a server JSON object or a local database cursor. Courier fee and
 * worker fields are read only when the courier id, and then the worker id, is positive, so they
 * may stay null or 0. getStatusResid, getCourModeResid and getPayMethodOnline read status,
 * courMethod, type and payMethod to choose labels.
 */
package com.seldevan.manage.order;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.cons.PayMethod;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OrderType and PayMethod to use their constants unqualified, as isTeam does with TEAM
 * and TEAM_STORE.
 */
public final class OrderBean implements OrderType, PayMethod {

	private Long id;
	private Long uid;
	private Long sid;
	private String sName, sTel, sAddr;
	/**
	 * Order type code checked by isTeam; 0 when the JSON lacks "type", and replaceable through
	 * setType.
	 */
	private int type;
	/**
	 * 顾客名称
	 */
	private String name;
	/**
	 * 顾客电话
	 */
	private String tel;
	/**
	 * 送餐地址
	 */
	private String addr;
	/**
	 * 从哪个门店支付的会员套餐
	 */
	private String orgBuy;
	/**
	 * 产品名称
	 */
	private String title;
	/**
	 * 支付方式，1：现金，2：支付宝，4：微信，8：银联，32：会员套餐，64：刷卡，128：外部会员
	 */
	private int payMethod;
	/**
	 * 支付状态，8：已支付，1：支付失败，3：支付中，5：等待线下付款
	 */
	private short payStatus;
	/**
	 * Order total from the detail JSON or from cursor column 0; stays 0 until a setDetail call.
	 */
	private int total;
	/**
	 * 预定配送时间
	 */
	private String timeExpe;
	/**
	 * 下单时间
	 */
	private long orderTime;
	/**
	 * 最后时间
	 */
	private long timeLast;
	/**
	 * 自取免单等活动
	 */
	private int scene;
	/**
	 * 桌号
	 */
	private int sn;
	/**
	 * 送餐方式
	 */
	private int courMethod;
	/**
	 * Defaults to -1 in the JSON constructor but to 0 in setDetail(JSONObject), which always
	 * overwrites it.
	 */
	private int status;
	/**
	 * A positive feeSub is the only thing that makes setSub read the listSub array.
	 */
	private int feeSub, feePack;
	private String remark;
	/**
	 * 本店积分
	 */
	private int score;
	private int point;
	/**
	 * 公司积分
	 */
	private int scoreCour;
	/**
	 * Null until setGoods fills it; the cursor path never sets it.
	 */
	private OrderGoodsBean[] listGoods;
	/**
	 * Null unless setSub runs with a positive feeSub.
	 */
	private BeanSub[] listSub;
	/**
	 * Boxed so it can stay null on the JSON path when the courier method never reaches the freight
	 * branch.
	 */
	private Integer freight;
	/**
	 * 配送供应商
	 */
	private long courId;
	/**
	 * Null unless courId is positive when details are loaded.
	 */
	private Integer courFee;
	private long courWorkerId;
	private String courWorkerName;
	private String courWorkerTel;

	/**
	 * 订单-本地订单
	 */
	void setDetail(Cursor mCursor) {
		// Reads columns 0 to 12 by position, so the query's column order must match these
		// assignments; column 9 is read only for a positive courId, and columns 11 and 12 only for
		// a positive courWorkerId.
		total = mCursor.getInt(0);
		remark = mCursor.getString(1);
		title = mCursor.getString(2);
		orgBuy = mCursor.getString(3);
		freight = mCursor.getInt(4);
		feePack = mCursor.getInt(5);
		feeSub = mCursor.getInt(6);
		uid = mCursor.getLong(7);
		courId = mCursor.getLong(8);

		if (courId > 0) {
			courFee = mCursor.getInt(9);
		}

		courWorkerId = mCursor.getLong(10);

		if (courWorkerId > 0) {

			courWorkerName = mCursor.getString(11);
			courWorkerTel = mCursor.getString(12);
		}

	}

	/**
	 * Fills only list-level fields; total, fees, goods and courier data wait for setDetail.
	 */
	public OrderBean(JSONObject jo) {
		id = BbgJSONUtil.getLong(jo, "id");

		sn = BbgJSONUtil.getInt(jo, "sn", 0);

		name = BbgJSONUtil.getString(jo, "name");
		addr = BbgJSONUtil.getString(jo, "addr");
		orderTime = BbgJSONUtil.getLong(jo, "orderTime", 0L);
		timeExpe = BbgJSONUtil.getString(jo, "timeExpe");
		tel = BbgJSONUtil.getString(jo, "tel");

		courMethod = BbgJSONUtil.getInt(jo, "courMethod", 0);
		// A missing status becomes -1, which no getStatusResid case matches, so it shows the empty
		// label.
		status = BbgJSONUtil.getInt(jo, "status", -1);

		// A missing payStatus is treated as paid (PAY_STATUAS_PAID, 8).
		payStatus = (short) BbgJSONUtil.getInt(jo, "payStatus",
				PayStatus.PAY_STATUAS_PAID);

		type = BbgJSONUtil.getInt(jo, "type", 0);

		sid = BbgJSONUtil.getLong(jo, "sid");

		score = BbgJSONUtil.getInt(jo, "score", 0);

	}

	/**
	 * 用于订单详情 对应服务器返回的oc
	 */
	void setDetail(JSONObject jo) {
		uid = BbgJSONUtil.getLong(jo, "uid");
		total = BbgJSONUtil.getInt(jo, "total", 0);
		feeSub = BbgJSONUtil.getInt(jo, "feeSub", 0);
		feePack = BbgJSONUtil.getInt(jo, "feePack", 0);
		status = BbgJSONUtil.getInt(jo, "status", 0);

		// Falls back to the orderTime read by the constructor; for example, with no "time" key and
		// orderTime 0, timeLast is 0.
		timeLast = BbgJSONUtil.getLong(jo, "time", orderTime);

		point = BbgJSONUtil.getInt(jo, "point", 0);

		// Defaults to 4 when absent, which getPayMethodOnline maps to a specific online-payment
		// label rather than to empty.
		payMethod = BbgJSONUtil.getInt(jo, "payMethod", 4);
		title = BbgJSONUtil.getString(jo, "title");
		scene = BbgJSONUtil.getInt(jo, "scene", 0);

		timeExpe = BbgJSONUtil.getString(jo, "timeExpe");
		orgBuy = BbgJSONUtil.getString(jo, "orgBuy");

		courMethod = BbgJSONUtil.getInt(jo, "courMethod", 0);
		// courMethod is read with default 0, so the remark is skipped only for a negative value.
		// Freight and courier data load only above 4; for example, courMethod 2 leaves freight and
		// courFee null.
		if (courMethod > -1) {
			remark = BbgJSONUtil.getString(jo, "remark");

			if (courMethod > 4) {
				// 配送信息
				freight = BbgJSONUtil.getInt(jo, "freight");

				courId = BbgJSONUtil.getLong(jo, "courId", 0L);
				if (courId > 0) {
					courFee = BbgJSONUtil.getInt(jo, "courFee");

					courWorkerId = BbgJSONUtil.getLong(jo, "courWorkerId", 0L);
					if (courWorkerId > 0) {

						courWorkerName = BbgJSONUtil.getString(jo,
								"courWorkerName");
						courWorkerTel = BbgJSONUtil.getString(jo,
								"courWorkerTel");

						// Read only when a worker is assigned; otherwise scoreCour stays 0.
						scoreCour = BbgJSONUtil.getInt(jo, "scoreCour", 0);
					}
				}
			}
		}

		// Without "goodsList", listGoods keeps its previous value, which is null on a fresh
		// object.
		if (jo.has("goodsList"))
			setGoods(jo);

		// Must follow the feeSub assignment above, since setSub decides from feeSub whether to
		// read "listSub".
		setSub(jo);

	}

	private void setGoods(JSONObject jo) {
		// Builds one OrderGoodsBean per array element, keeping the same order and length.
		JSONArray jaGoods = BbgJSONUtil.getJSONArray(jo, "goodsList");
		listGoods = new OrderGoodsBean[jaGoods.length()];
		for (int i = 0; i < listGoods.length; i++) {
			listGoods[i] = new OrderGoodsBean(BbgJSONUtil.getJSONObjectAt(
					jaGoods, i));
		}
	}

	private void setSub(JSONObject jo) {
		// With feeSub at 0 or below, listSub stays as it was, null on a fresh object.
		if (feeSub > 0) {

			JSONArray jaSub = BbgJSONUtil.getJSONArray(jo, "listSub");
			int length = jaSub.length();
			listSub = new BeanSub[length];
			for (int i = 0; i < length; i++) {
				listSub[i] = new BeanSub(BbgJSONUtil.getJSONObjectAt(jaSub, i));
			}
		}
	}

	void setStatus(int status) {
		this.status = status;
	}

	void setPayStatus(short payStatus) {
		this.payStatus = payStatus;
	}

	Long getId() {
		return id;
	}

	int getType() {
		return type;
	}
	
	public void setType(int type){
		this.type=type;
	}

	/**
	 * True for TEAM or TEAM_STORE; getStatusResid uses it to vary the accept and courier-goods
	 * labels.
	 */
	boolean isTeam() {
		return type == TEAM || type == TEAM_STORE;
	}

	Long getUid() {
		return uid;
	}

	/**
	 * 返回订单桌号，用于堂食餐桌
	 */
	public int getSn() {
		return sn;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddr() {
		return addr;
	}

	void setAddr(String addr) {
		this.addr = addr;
	}

	Long getSid() {
		return sid;
	}

	String getsName() {
		return sName;
	}

	String getsTel() {
		return sTel;
	}

	String getsAddr() {
		return sAddr;
	}

	int getPayMethod() {
		return payMethod;
	}

	String getOrgBuy() {
		return orgBuy;
	}

	String getTitle() {
		return title;
	}

	/**
	 * 可能为空
	 * 外卖，为期望送达时间
	 * 堂食，为预约时间
	 */
	public String getTimeExpe() {
		return timeExpe;
	}

	int getCourMethod() {
		return courMethod;
	}

	int getCourModeResid(boolean isCourModeOnly) {

		int courTextResId;
		// Codes 2 and 1 get fixed labels. Every other value, including 0 and the courier methods
		// above 4, gets a courier label: the short mode name when isCourModeOnly is true, the
		// delivery-time label when false.
		switch (courMethod) {
		case 2:
			courTextResId = R.string.order_type_taken;
			break;
		case 1:
			courTextResId = R.string.order_type_inshop;
			break;

		default:
			courTextResId = isCourModeOnly ? R.string.order_type_cour
					: R.string.od_tv_cour_time;
			break;
		}

		return courTextResId;
	}

	int getPayMethodOnline() {

		int payMethodResId;
		// Matches single codes only, so a combined value such as 2 plus 4 (6), or an unset 0,
		// falls to the empty resource.
		switch (payMethod) {
		case 2:
			payMethodResId = R.string.pay_method_ali;
			break;
		case 4:
			payMethodResId = R.string.pay_method_wechat;
			break;
		case 64:
			payMethodResId = R.string.pay_method_card;
			break;
		case 1:
			payMethodResId = R.string.pay_method_offline;
			break;
		case 128:
			payMethodResId = R.string.pay_method_org_buy;
			break;
		case 32:
			payMethodResId = R.string.pay_method_self;
			break;
		case 8:
			payMethodResId = R.string.pay_method_yinlian;
			break;
		default:
			payMethodResId = com.seldevan.common.R.string.empty;
		}

		return payMethodResId;
	}

	long getCourId() {
		return courId;
	}

	long getCourWorkerId() {
		return courWorkerId;
	}

	String getCourWorkerName() {
		return courWorkerName;
	}

	String getCourWorkerTel() {
		return courWorkerTel;
	}

	Integer getFreight() {
		return freight;
	}

	Integer getCourFee() {
		return courFee;
	}

	String getRemark() {
		return remark;
	}

	int getStatus() {
		return status;
	}

	BeanSub[] getListSub() {
		return listSub;
	}

	public int getStatusResid() {

		int statusTextResId;
		// The label follows status. SHOP_ACCEPT and COUR_GOODS also depend on isTeam, SEND and
		// COUR_OUT_TIME depend on courMethod, and unlisted codes give the common empty string
		// resource.
		switch (status) {
		case OrderStatus.ORDER_STATUS_NEW:
			statusTextResId = R.string.order_status_new;
			break;
		case OrderStatus.ORDER_STATUS_SAW:
			statusTextResId = R.string.order_status_saw;
			break;

		case OrderStatus.ORDER_STATUS_SHOP_ACCEPT:
			statusTextResId = isTeam() ? R.string.order_status_pack
					: R.string.order_status_accept;
			break;
		case OrderStatus.ORDER_STATUS_SHOP_HAND_OUT:
			statusTextResId = R.string.order_status_handout;
			break;
		case OrderStatus.ORDER_STATUS_GOT_GOODS:
			statusTextResId = R.string.order_status_got_goods;
			break;

		case OrderStatus.ORDER_STATUS_COUR_GOODS:
			statusTextResId = isTeam() ? R.string.order_status_cour
					: R.string.order_status_cour_got_goods;
			break;
		case OrderStatus.ORDER_STATUS_COUR_ORDER:
			statusTextResId = R.string.order_status_cour_accept;
			break;

		case OrderStatus.ORDER_STATUS_SEND:
			// Only courMethod 16, 32 and 64 have a send label; for example, status SEND with
			// courMethod 8 gives empty.
			switch (courMethod) {
			case 32:
				statusTextResId = R.string.order_status_ele_send;
				break;
			case 64:
				statusTextResId = R.string.order_status_dada_send;
				break;
			case 16:
				statusTextResId = R.string.order_status_third_send;
				break;
			default:
				statusTextResId = com.seldevan.common.R.string.empty;
				break;
			}
			break;
		case OrderStatus.ORDER_STATUS_COUR_FINISH:
			statusTextResId = R.string.order_status_cour_finish;
			break;

		case OrderStatus.ORDER_STATUS_ELE_ACCEPT:
			statusTextResId = R.string.order_status_ele_accept;
			break;
		case OrderStatus.ORDER_STATUS_ELE_DISPATCH:
			statusTextResId = R.string.order_status_ele_dispatch;
			break;
		case OrderStatus.ORDER_STATUS_ERROR_ELE:
			statusTextResId = R.string.order_status_ele_error;
			break;
		case OrderStatus.ORDER_STATUS_DADA_GOODS_BACK:
			statusTextResId = R.string.order_status_dada_error;
			break;

		// Uses the same label as DADA_GOODS_BACK.
		case OrderStatus.ORDER_STATUS_DADA_GOODS_BACK_FINISH:
			statusTextResId = R.string.order_status_dada_error;
			break;
		case OrderStatus.ORDER_STATUS_COUR_OUT_TIME:
			// Only courMethod 64 has an out-of-time label; any other method gives empty.
			switch (courMethod) {
			case 64:
				statusTextResId = R.string.order_status_dada_out_time;
				break;
			default:
				statusTextResId = com.seldevan.common.R.string.empty;
				break;
			}
			break;
		case OrderStatus.ORDER_STATUS_COUR_FIRST_STATION:
			statusTextResId = R.string.order_status_cour_first_station;
			break;
		case OrderStatus.ORDER_STATUS_COUR_LAST_STATION:
			statusTextResId = R.string.order_status_cour_last_station;
			break;
		case OrderStatus.ORDER_STATUS_COUR_ARRIVE:
			statusTextResId = R.string.order_status_cour_arrive;
			break;
		case OrderStatus.ORDER_STATUS_COUR_LAST_WORKER:
			statusTextResId = R.string.order_status_cour_last_worker;
			break;
		case OrderStatus.ORDER_STATUS_COUR_MIDDLE_WORKER:
			statusTextResId = R.string.order_status_cour_middle_worker;
			break;

		case OrderStatus.ORDER_STATUS_REFUNDING:
			statusTextResId = R.string.order_status_refunding;
			break;

		case OrderStatus.ORDER_STATUS_CANCEL_SECCESS:
			statusTextResId = R.string.order_status_cancel_suc;
			break;

		default:
			statusTextResId = com.seldevan.common.R.string.empty;
			break;
		}

		return statusTextResId;
	}

	short getPayStatus() {
		return payStatus;
	}

	int getTotal() {
		return total;
	}

	public long getOrderTime() {
		return orderTime;
	}

	long getTimeLast() {
		return timeLast;
	}

	int getFeeSub() {
		return feeSub;
	}

	int getFeePack() {
		return feePack;
	}

	/**
	 * 店铺积分
	 */
	int getScore() {
		return score;
	}

	/**
	 * 公司积分
	 */
	int getScoreCour() {
		return scoreCour;
	}

	OrderGoodsBean[] getGoodsList() {
		return listGoods;
	}

}
