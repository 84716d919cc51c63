/*
 * Numeric order-status codes that OrderBean compares with its status field to choose a status
 * label. Most are bytes, but the two making codes are ints; both kinds widen to int in those
 * comparisons.
 */
package com.seldevan.manage.order;

/**
 * 交易状态
 */
public interface OrderStatus {
	/**
	 * 完成
	 */
	byte ORDER_STATUS_FINISH = 85;
	/**
	 * getStatusResid has no case for this code, nor for 85, 88, 24, 41, 54, 92, 11, 12 or 0 to 3,
	 * so each of these shows the empty label.
	 */
	byte ORDER_STATUS_CANCEL_APPLY = 89;
	/**
	 * 拒绝退货退款
	 */
	byte ORDER_STATUS_VERIFY_DISAGREE = 88;
	 /**
     * 退款中
     */
    byte ORDER_STATUS_REFUNDING = 90;
	byte ORDER_STATUS_CANCEL_SECCESS = 91;

	byte ORDER_STATUS_NEW = 4; // 用户下单&支付成功

	byte ORDER_STATUS_SAW = 6; // 店铺首次查看订单

	byte ORDER_STATUS_SHOP_ACCEPT = 9; // 店铺接单

	int ORDER_STATUS_MAKING = 11; // 开始制作
	int ORDER_STATUS_MAKED = 12; // 制作完成

	byte ORDER_STATUS_SHOP_HAND_OUT = 14; // 店铺打包发货

	/**
	 * Its label depends on OrderBean's courMethod, not on this code alone.
	 */
	byte ORDER_STATUS_SEND = 17; // 上报配送

	byte ORDER_STATUS_COUR_ORDER = 19; // 骑手下单
	/**
	 * 骑手已取货
	 */
	byte ORDER_STATUS_COUR_GOODS = 21;
	/**
	 * 超时
	 */
	byte ORDER_STATUS_COUR_OUT_TIME = 30;

	byte ORDER_STATUS_ELE_ACCEPT = 33; // eleme 店铺接单
	byte ORDER_STATUS_ELE_DISPATCH = 35; // eleme 物流配送
	/**
	 * eleme 服务异常
	 */
	byte ORDER_STATUS_ERROR_ELE = 51;

	byte ORDER_STATUS_RETURN = 24;
	byte ORDER_STATUS_DADA_CANCEL = 41;
	byte ORDER_STATUS_DADA_GOODS_BACK = 37;      //dada 准备退货
	/**
	 * Shares the goods-back label with 37 in getStatusResid.
	 */
	byte ORDER_STATUS_DADA_GOODS_BACK_FINISH = 39;      //dada 退货完成

	/**
	 * 达达配送员到达第一个门店
	 */
	byte ORDER_STATUS_COUR_FIRST_STATION = 43;
	/**
	 * 达达配送员到达中间配送站点
	 */
	byte ORDER_STATUS_COUR_MIDDLE_WORKER = 45;
	/**
	 * 达达配送员到达最后一个门店
	 */
	byte ORDER_STATUS_COUR_LAST_STATION = 47;
	byte ORDER_STATUS_COUR_LAST_WORKER = 49;

	byte ORDER_STATUS_COUR_ARRIVE = 60; // 骑手到达

	byte ORDER_STATUS_COUR_FINISH = 65; // 骑手 完成配送
	/**
	 * 已取货
	 */
	byte ORDER_STATUS_GOT_GOODS = 70;

	byte ORDER_STATUS_UNPAID = 0;
	byte ORDER_STATUS_UNVERIFY = 1;
	byte ORDER_STATUS_VERIFYING = 2;
	byte ORDER_STATUS_VERIFIED = 3;

	byte ORDER_STATUS_PUT_RIGHT = 54;
	byte ORDER_STATUS_REBACK_STOCK = 92;
}
