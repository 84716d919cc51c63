/*
 * Lets the user pick which screen opens first after login, stored as a byte 0 to 3 in MainDO.
 * initView checks the radio button that matches the saved value. Later checks only update
 * firstPage and are not saved. The top bar's right button commits the choice through setFirstPage,
 * which sends it to the server, stores it in MainDO, opens the chosen screen and closes this one.
 * When the choice is unchanged, it only closes.
 */
package com.seldevan.manage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.cons.FirstPage;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.vellerix.manage.R;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 首页
 */
public final class ActFirstPage extends BaseAct implements FirstPage {

	@InjectView(id = R.id.afp_wtb)
	private WdTopBar wtb;

	private RadioGroup rgFirstPage;
	/**
	 * Pending choice: 0 default main screen, 1 sample, 2 accounting, 3 shop purchase log. It
	 * reaches MainDO and the server only in setFirstPage.
	 */
	private byte firstPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_first_page);
		initView();
	}

	private void initView() {
		rgFirstPage = (RadioGroup) findViewById(R.id.id_fp_rg);
		firstPage = MainDO.getIns().getFirstPage();
		// The child index equals the stored value, so the radio buttons must stay in this order in
		// the layout. Any value outside 1 to 3, including 0, checks the first button.
		switch (firstPage) {
		case 1:
			((RadioButton) rgFirstPage.getChildAt(1)).setChecked(true);
			break;
		case 2:
			((RadioButton) rgFirstPage.getChildAt(2)).setChecked(true);
			break;
		case 3:
			((RadioButton) rgFirstPage.getChildAt(3)).setChecked(true);
			break;
		default: // 默认首页
			((RadioButton) rgFirstPage.getChildAt(0)).setChecked(true);
			break;
		}
		rgFirstPage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id not listed here leaves firstPage as it was.
				switch (checkedId) {
				case R.id.afp_rb_def:
					firstPage = 0;
					break;
				case R.id.afp_rb_sample:
					firstPage = 1;
					break;
				case R.id.afp_rb_accounting:
					firstPage = 2;
					break;
				case R.id.afp_rb_shop_buy_log:
					firstPage = 3;
					break;
				}
			}
		});
		wtb.setOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFirstPage();
			}
		});
	}

	private void setFirstPage() {
		MainDO mainDO = MainDO.getIns();
		// Compared with the saved value so that an unchanged choice sends no request and opens no
		// screen.
		if (mainDO.getFirstPage() != firstPage) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", mainDO.getWid());
			// Same value as AppContext.RQ_T.
			map.put("rqT", (byte) 3);
			map.put("firstPage", firstPage);
			NetBbg.postBbgUi("user/setFirstPage", map);
			mainDO.setFirstPage(firstPage);
			Intent intent;
			switch (firstPage) {
			case 1:
				// The merchant is handed over through the static setter before startActivity, so
				// the new screen already has it when it starts.
				ActSampleDpm.setDpm(mainDO.getDpm());
				intent = new Intent(this, ActSampleDpm.class);
				break;
			case 2:
				ActAccounting.setDpm(mainDO.getDpm());
				intent = new Intent(this, ActAccounting.class);
				break;
			case 3:
				ActOrgs.setDpm(mainDO.getDpm(), R.string.shop_buy_log);
				intent = new Intent(this, ActOrgs.class);
				break;
			default: // 默认首页
				// false makes ActMain skip its new-version check, which runs when this extra is
				// true or absent.
				intent = new Intent(this, ActMain.class);
				intent.putExtra("isAutoLogin", false);
				break;
			}
			startActivity(intent);
		}
		// Runs whether or not anything changed, so this screen always closes on the right-button
		// click.
		finish();
	}
}
