/*
 * Meal codes as single bits: breakfast 1, lunch 2, dinner 4.
 */
package com.seldevan.ct.sample;

interface Meal {
	/**
	 * 1B
	 */
	byte BREAKFAST = (byte) 0x01;
	/**
	 * 10B
	 */
	byte LUNCH = (byte) 0x02;
	/**
	 * 100B
	 */
	byte DINNER = (byte) 0x04;
}
