/*
 * Byte codes for notice kinds: goods sources start at 100, documents and workers below.
 */
package com.seldevan.manage.cer;

public interface NoticeConstType
{
	byte TYPE_GOODS_FACTORY = 100;
	byte TYPE_GOODS_WORKSHOP = 101;
	byte TYPE_GOODS_CHAIN = 102;
	
	byte TYPE_CERTIFICATE = 1;
	byte TYPE_CONTRACT = 2;
	byte TYPE_WORKER = 3;
}
