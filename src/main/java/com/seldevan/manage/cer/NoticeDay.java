/*
 * Fixed day counts for notices, one per shop, goods and certificate role.
 */
package com.seldevan.manage.cer;

public interface NoticeDay {

    byte DAY_SHOP = 14;

    byte DAY_GOODS_SUPPLIER = 18;

    byte DAY_GOODS_OWNER = 24;

    byte DAY_CER_SUPPLIER = 30;

    byte DAY_CER_OWNER = 60;
}
