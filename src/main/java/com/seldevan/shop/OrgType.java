/*
 * Byte codes for organisation types; fields in an interface are implicitly public static final, so
 * every constant here is a compile-time constant.
 */
package com.seldevan.shop;

public interface OrgType {
	public byte ORG_TYPE_DPM = -1;
	public byte ORG_TYPE_OWNER = 0;
	public byte ORG_TYPE_SHOP = 1;
	public byte ORG_TYPE_MARKET = 2;
	public byte ORG_TYPE_IMPA_BUYER = 4;
	
	public static final byte ORG_TYPE_MALL = 10;
	public static final byte ORG_TYPE_CHAIN = 15;
	
	public static final byte ORG_TYPE_COUR = 20;
	public static final byte ORG_TYPE_REPAIR = 30;
	
	public static final byte ORG_TYPE_BUY = 64;
	public static final byte ORG_TYPE_FOOD_TOP = 65;
	public static final byte ORG_TYPE_FOOD_MID = 66;
	public static final byte ORG_TYPE_FOOD_BOTTOM = 67;
}
