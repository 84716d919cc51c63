/*
 * Declares supply type flags as distinct single bits from 1 to 1 << 6, all of which fit in a byte.
 */
package com.seldevan.ct.supply;

public interface GoodsTypeSupply {
	byte TYPE_FOOD_FACTORY = 1;
	byte TYPE_FARM = 1 << 1;
	byte TYPE_FRESH_MEAT = 1 << 2;
	byte TYPE_IMM_MAKE = 1 << 3;
	byte TYPE_UNFOOD = 1 << 4;
	byte TYPE_SIMPLE_MAKE = 1 << 5;
	byte TYPE_OTHER = 1 << 6;
}
