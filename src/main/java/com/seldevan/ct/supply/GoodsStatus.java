/*
 * Declares goods status flags. NORMAL is zero and each other constant is a distinct single bit;
 * the three stall flags are typed int rather than byte.
 */
package com.seldevan.ct.supply;

public interface GoodsStatus {
	byte GOODS_STATUS_NORMAL = 0;
	byte GOODS_STATUS_OFFLINE_C = 1;
	byte GOODS_STATUS_OFFLINE = 1 << 1;
	int GOODS_STATUS_OFFLINE_STALL = 1 << 2;
	int GOODS_STATUS_OFFLINE_GOODS_STALL = 1 << 3;
	int GOODS_STATUS_OFFLINE_CATA_STALL = 1 << 4;
	byte GOODS_STATUS_INCOMPLIATE = 1 << 5;
	byte GOODS_STATUS_ILLEGAL = 1 << 6;
}
