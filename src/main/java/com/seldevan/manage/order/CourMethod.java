/*
 * Delivery mode flags, each a separate bit so modes can be OR-combined.
 */
package com.seldevan.manage.order;

public interface CourMethod {

	int RESERVE_INSHOP = 0x01; //到店自取
	int RESERVE_TAKEN = 0x02;
	int TEAM = 0x04; //快递员送货
	int SELF = 0x08; //自提
	int THIRD = 0x10; //第三方配送
	int ELE = 0x20;
	int DADA = 0x40;
}
