/*
 * After the base setup, registers DialogImpl in the dhroid container as the shared singleton for
 * IDialog, initialises dhroid, and gives the base class AppContext.config as its configuration.
 */
package com.seldevan.manage.app;

import com.seldevan.common.util.BbgConfigCommon;

import net.duohuo.dhroid.Dhroid;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.IocContainer;

public final class BbgApplication extends com.seldevan.common.util.BbgApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		IocContainer.getShare()
				.bind(DialogImpl.class)
				.to(IDialog.class)
				.scope(Instance.InstanceScope.SCOPE_SINGLETON);
		Dhroid.init(this);
	}

	@Override
	protected BbgConfigCommon getBbgConfig() {
		return AppContext.config;
	}
}
