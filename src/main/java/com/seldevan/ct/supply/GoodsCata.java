/*
 * Declares goods category flags. Each one is a distinct single bit from 1 up to 1 << 24, so
 * categories can be combined in an int mask and tested with bitwise AND.
 */
package com.seldevan.ct.supply;

public interface GoodsCata {
	int NON_STAPLE_FOOD = 1 << 2;
	int FRESH_MEAT = 1 << 3;
	int FROZEN_MEAT = 1 << 4;
	int AQUATIC = 1 << 5;
	int BEAN_PRODUCTIONS = 1 << 6;
	/**
	 * Declaration order does not follow bit order; VEGETABLE has the lowest bit.
	 */
	int VEGETABLE = 1;
	int STAPLE_FOOD = 1 << 1;
	int NOODLE = 1 << 7;
	int BEVERAGE = 1 << 10;
	int OTHER = 1 << 9;
	int TABLEWARE = 1 << 8;
	int EGG = 1 << 13;
	int SEASONING = 1 << 11;
	int FOOD_ADDITIVE = 1 << 19;
	int PICKLES = 1 << 17;
	int MILK = 1 << 14;
	int SAUCE = 1 << 15;
	int PRE_MADE_DISHES = 1 << 18;
	int FOOD_HALF = 1 << 21;
	int IMM_FOOD = 1 << 16;
	int OIL = 1 << 12;
	int OTHER_INGREDIENT = 1 << 20;
	int FRUIT = 1 << 22;
	int FRESH_BEEF_MUTTON = 1 << 23;
	int FRESH_MEAT_OTHER = 1 << 24;
}
