package com.seldevan.manage.order;

/**
 * 支付状态
 */
public interface PayStatus {
	/**
	 * 0:未支付
	 */
	short PAY_STATUAS_UNPAID = 0;
	/**
	 * 1：支付失败
	 */
	short PAY_STATUAS_PAY_ERROR = 1;
	/**
	 * 3：支付中
	 */
	short PAY_STATUAS_PAYING = 3;
	/**
	 * 5：等待线下付款
	 */
	short PAY_STATUAS_UNPAID_OFFLINE = 5;
	/**
	 * 8：已支付
	 */
	short PAY_STATUAS_PAID = 8;
}
