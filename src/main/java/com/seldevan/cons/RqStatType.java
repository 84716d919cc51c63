/*
 * Codes that choose the basis for statistics: order time, finish time or cancellation.
 */
package com.seldevan.cons;

public interface RqStatType {
    // 按下单时间
    byte RQ_STAT_ORDER_TIME = 0;
    // 按完成时间
    byte RQ_STAT_FINISH_TIME = 1;

    byte RQ_STAT_CANCEL = 2;
}
