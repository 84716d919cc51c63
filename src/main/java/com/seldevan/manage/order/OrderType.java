/*
 * Integer codes for how an order trades, read against OrderBean's type.
 */
package com.seldevan.manage.order;

/**
 * 交易方式
 */
public interface OrderType
{
	int SB = 0;
	int MALL = 1;
	int SHOP_ON_LINE = 2;
	int IN_SHOP = 3;
	int TAKE_OUT = 4;
	int TEAM=4;
	int TEAM_STORE=5;
}
