/*
 * Payment method codes as distinct single-bit values.
 */
package com.seldevan.cons;

public interface PayMethod {
    /**
     * The value 6 equals ZHIFUBAO (2) plus WECHAT (4).
     */
    int PAYMETHOD_DEF = 6;
    int PAYMETHOD_OFFLINE = 1;

    int PAYMETHOD_ZHIFUBAO = 2;
    int PAYMETHOD_WECHAT = 4;
    int PAYMETHOD_YINLIAN = 8;
    int PAYMETHOD_BBG = 16;
    int PAYMETHOD_CARD = 64;
    int PAYMETHOD_SELF = 32;

    int PAYMETHOD_ORG_BUY = 128;

    int PAYMETHOD_FUND = 256;
}
