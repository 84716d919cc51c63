/*
 * Byte codes naming the kinds of discount an order can carry.
 */
package com.seldevan.manage.order;

/**
 * 优惠类型
 */
interface OrderSubType
{
	byte SUB_TIP_DISCOUNT = 0;     //折扣
	byte SUB_TIP_FULL = 1;   //满XX元
	byte SUB_TIP_FULL_PER = 2;   //满X1元获赠菜品X2
	
	byte SUB_POINT = 50;
	
	byte SUB_COUPONS = 127;
}
