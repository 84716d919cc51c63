/*
 * Order status codes, mostly bytes, covering payment, shop handling, courier delivery, completion
 * and after-sales.
 */
package com.seldevan.cons;

public interface OrderStatusNew {

    /**
     * Codes 0 to 4 are consecutive, but later codes leave gaps, so a status is not simply the
     * previous one plus one.
     */
    byte ORDER_STATUS_UNPAID = 0;
    byte ORDER_STATUS_UNVERIFY = 1;
    byte ORDER_STATUS_VERIFYING = 2;
    byte ORDER_STATUS_VERIFIED = 3;
    byte ORDER_STATUS_NEW = 4;
    /**
     * 已看
     */
    byte ORDER_STATUS_SAW = 6;
    /**
     * 已接单
     */
    byte ORDER_STATUS_SHOP_ACCEPT = 9;
    /**
     * MAKING and MAKED are declared int while the surrounding codes are byte; comparing them with
     * a byte status still works through numeric promotion.
     */
    int ORDER_STATUS_MAKING = 11;
    int ORDER_STATUS_MAKED = 12;
    /**
     * 待发货
     */
    byte ORDER_STATUS_SHOP_HAND_OUT = 14;
    /**
     * 发货中
     */
    byte ORDER_STATUS_SEND = 17;
    byte ORDER_STATUS_COUR_ORDER = 19;
    byte ORDER_STATUS_COUR_GOODS = 21;
    byte ORDER_STATUS_RETURN = 24;
    byte ORDER_STATUS_RETURN_FINISHED = 27;
    byte ORDER_STATUS_COUR_OUT_TIME = 30;

    /**
     * 待骑手接单
     */
    byte ORDER_STATUS_ELE_ACCEPT = 33;
    byte ORDER_STATUS_ELE_DISPATCH = 35;

    /**
     * 达达异常单
     */
    byte ORDER_STATUS_DADA_GOODS_BACK = 37;
    /**
     * 达达异常完成
     */
    byte ORDER_STATUS_DADA_GOODS_BACK_FINISH = 39;
    /**
     * 订单取消中
     */
    byte ORDER_STATUS_DADA_CANCEL = 41;
    /**
     * 趣运: 重新分配
     */
    byte ORDER_STATUS_COUR_FIRST_STATION = 43;

    byte ORDER_STATUS_COUR_MIDDLE_WORKER = 45;
    /**
     * 趣运：下一站
     */
    byte ORDER_STATUS_COUR_LAST_STATION = 47;
    /**
     * 趣运：下一站
     */
    byte ORDER_STATUS_COUR_LAST_WORKER = 49;
    /**
     * 趣运异常单
     */
    byte ORDER_STATUS_ERROR_ELE = 51;
    byte ORDER_STATUS_PUT_RIGHT = 54;
    byte ORDER_STATUS_COUR_ARRIVE = 60;
    byte ORDER_STATUS_COUR_FINISH = 65;

    /**
     * Goods received has two separate codes, 70 and 71.
     */
    byte ORDER_STATUS_GOT_GOODS = 70;
    byte ORDER_STATUS_GOT_GOODS2 = 71;

    byte ORDER_STATUS_FINISH = 85;

    /**
     * 买家申请售后
     */
    byte ORDER_STATUS_CANCEL_APPLY = 89;
    /**
     * 同意退款, 开始退款
     */
    byte ORDER_STATUS_REFUNDING = 90;
    byte ORDER_STATUS_CANCEL_SECCESS = 91;
    /**
     * The after-sales codes 89 to 92 are consecutive; the rejection code declared after them is
     * 88, just below the application code.
     */
    byte ORDER_STATUS_REBACK_STOCK = 92;
    /**
     * 拒绝退款
     */
    byte ORDER_STATUS_REJECT2 = 88;
}
