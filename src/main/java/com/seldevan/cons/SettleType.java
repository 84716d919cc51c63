/*
 * Settlement cycle codes: none, monthly, weekly, daily, or per order.
 */
package com.seldevan.cons;

public interface SettleType {
    /**
     * 不结算
     */
    byte SETTLE_NO = 0;
    /**
     * 月结
     */
    byte SETTLE_MONTH = 1;
    /**
     * 周结
     */
    byte SETTLE_WEEK = 2;
    /**
     * 日结
     */
    byte SETTLE_DAY = 3;
    /**
     * 每笔订单流水
     */
    byte SETTLE_DRAW = 4;
}
