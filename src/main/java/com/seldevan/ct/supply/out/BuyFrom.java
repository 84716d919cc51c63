/*
 * Single-bit byte flags for purchase sources, so that several can be combined with OR and tested
 * with AND.
 */
package com.seldevan.ct.supply.out;

/**
 * 采购来源标志位
 */

public interface BuyFrom
	{
	public static final byte BUY_FROM_WHOLESALE = 0x0001;
	public static final byte BUY_FROM_MANAGER = 0x0002;
	public static final byte BUY_FROM_CHAIN_SHOP = 0x0004;
	public static final byte BUY_FROM_CHAIN_CANTEEN = 0x0008;
	}
