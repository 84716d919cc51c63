/*
 * Toolbar of department tools, inflated from wd_dpm_tools. One shared click listener dispatches by
 * view id. Most entries pass the current DpmDO to the target activity's static setDpm and then
 * start that activity. Accounting also needs permission 4, and the review entry falls to the
 * default branch. setDpm must be called before the user taps, because every branch reads _dpm at
 * click time.
 */
package com.seldevan.manage.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.ct.supply.ActSupplier;
import com.seldevan.ct.supply.out.ActSupplierOut;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.app.MyUtils;
import com.seldevan.manage.cer.ActOrgs;
import com.seldevan.manage.hr.ActHr;
import com.vellerix.manage.R;

public final class WdDpmTools extends LinearLayout {
	private DpmDO _dpm;
	private View vHr;

	/**
	 * When the department is the main one and the user's job value is above 1, the HR entry is
	 * hidden.
	 */
	public void setDpm(DpmDO dpm) {
		_dpm = dpm;
		if (dpm.isMain() && MainDO.getIns().getJob() > 1) {
			vHr.setVisibility(GONE);
		}
	}

	public WdDpmTools(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this layout with attachToRoot true, so findViewById below searches the
		// inflated children.
		LayoutInflater.from(context).inflate(R.layout.wd_dpm_tools, this, true);
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wdt_tv_shop_buy_log:
					// setDpm must run before startActivity so the new activity can read the
					// department. The three ActOrgs entries differ only by the title resource
					// passed here.
					ActOrgs.setDpm(_dpm, R.string.shop_buy_log);
					context.startActivity(new Intent(context, ActOrgs.class));
					break;
				case R.id.wdt_tv_shop_buy_lib:
					ActOrgs.setDpm(_dpm, R.string.shop_buy_lib);
					context.startActivity(new Intent(context, ActOrgs.class));
					break;
				case R.id.wdt_tv_accounting:
					// The department is set even when the permission check below then shows the
					// no-permission dialog instead.
					ActAccounting.setDpm(_dpm);
					checkPermOpen(4, R.string.hr_perm_finance, ActAccounting.class);
					break;
				case R.id.wdt_tv_ingredients:
					// Unlike the other entries, the supplier screen is started without any
					// department being passed.
					context.startActivity(new Intent(getContext(), ActSupplier.class));
					break;
				case R.id.wdt_tv_supply_out:
					ActSupplierOut.setDpm(_dpm);
					context.startActivity(new Intent(getContext(), ActSupplierOut.class));
					break;
				case R.id.wdt_tv_hr:
					ActHr.setDpm(_dpm);
					context.startActivity(new Intent(getContext(), ActHr.class));
					break;
				case R.id.wdt_tv_health_certificate:
					ActOrgs.setDpm(_dpm, R.string.health_certificate_title);
					context.startActivity(new Intent(context, ActOrgs.class));
					break;
				case R.id.wdt_tv_sample:
					ActSampleDpm.setDpm(_dpm);
					context.startActivity(new Intent(getContext(), ActSampleDpm.class));
					break;
				// Of the registered views, only wdt_tv_review has no case and reaches this branch.
				default:
					MyUtils.clickOpenFunction(getClass(), v);
					break;
				}
			}
		};
		// vHr is kept in a field so setDpm can hide it later. It is assigned here, so setDpm is
		// only usable after construction.
		vHr = findViewById(R.id.wdt_tv_hr);
		vHr.setOnClickListener(l);
		findViewById(R.id.wdt_tv_review).setOnClickListener(l);
		findViewById(R.id.wdt_tv_sample).setOnClickListener(l);
		findViewById(R.id.wdt_tv_ingredients).setOnClickListener(l);
		findViewById(R.id.wdt_tv_supply_out).setOnClickListener(l);
		findViewById(R.id.wdt_tv_shop_buy_log).setOnClickListener(l);
		findViewById(R.id.wdt_tv_shop_buy_lib).setOnClickListener(l);
		findViewById(R.id.wdt_tv_accounting).setOnClickListener(l);
		findViewById(R.id.wdt_tv_health_certificate).setOnClickListener(l);
	}

	/**
	 * Starts cls only when MainDO grants perm. Otherwise it shows the no-permission dialog with
	 * the given reason text.
	 */
	private void checkPermOpen(int perm, int residPerm, Class<?> cls) {
		if (MainDO.getIns().hasPerm(perm)) {
			getContext().startActivity(new Intent(getContext(), cls));
		} else {
			com.seldevan.common.util.MyUtils.showDialogNoPerm(getContext(), residPerm);
		}
	}

}
