/*
 * Keeps the expired-certificate list for the session in a lazily created singleton. Its
 * constructor registers a login watcher that clears the list, so after each login getNodes returns
 * null until setNodes is called again.
 */
package com.seldevan.manage.cer.notice;

import com.seldevan.common.util.MainDOBase;
import com.seldevan.manage.app.MainDO;

import java.util.List;

final class LogicNoticeExpired {

	/**
	 * 会话期间缓存的过期凭证数据，登录时清空。
	 */
	private List<BeanDpmCerExpired> nodes;

	final List<BeanDpmCerExpired> getNodes() {
		return nodes;
	}

	final void setNodes(List<BeanDpmCerExpired> nodes) {
		this.nodes = nodes;
	}

	private LogicNoticeExpired() {
		MainDO.getIns().addLoginWatcher(new MainDOBase.LoginWatcher() {
			@Override
			public void login() {
				nodes = null;
			}
		});
	}

	private static LogicNoticeExpired ins;

	static LogicNoticeExpired getIns() {
		if (ins == null) {
			ins = new LogicNoticeExpired();
		}
		return ins;
	}

}
