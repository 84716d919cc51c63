/*
 * Byte codes for the kinds of notice content used within this package.
 */
package com.seldevan.manage.cer.notice;

interface NoticeContType {
	byte TYPE_CERTIFICATE = 1;
	byte TYPE_CONTRACT = 2;
	byte TYPE_WORKER = 3;
	byte TYPE_GOODS_FACTORY = 100;
	byte TYPE_GOODS_WORKSHOP = 101;
	byte TYPE_GOODS_CHAIN = 102;
}
