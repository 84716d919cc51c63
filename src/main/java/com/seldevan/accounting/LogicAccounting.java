/*
 * Lazily created single instance with no state or behaviour beyond getIns.
 */
package com.seldevan.accounting;

final class LogicAccounting {

	private static LogicAccounting ins;

	static LogicAccounting getIns() {
		if (ins == null)
			ins = new LogicAccounting();
		return ins;
	}

	private LogicAccounting() {
	}

}
