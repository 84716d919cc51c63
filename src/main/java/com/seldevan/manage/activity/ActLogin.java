/*
 * Handles the result of the base login flow. On failure it shows the server's "msg" text. On
 * success it opens the home screen chosen by MainDO's first-page value (1 sample, 2 accounting, 3
 * shop purchase log, anything else ActMain) and closes the login screen.
 */
package com.seldevan.manage.activity;

import android.content.Intent;
import android.widget.Toast;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.common.activity.ActLoginBase;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.vellerix.manage.R;

import org.json.JSONObject;

/**
 * 登录
 */
public final class ActLogin extends ActLoginBase {

	@Override
	protected void loginFail(JSONObject jo) {
		Toast.makeText(this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void loginSuc(boolean isAutoLogin) {
		Intent intent;

		switch (MainDO.getIns().getFirstPage()) {
		case 1:
			ActSampleDpm.setDpm(MainDO.getIns().getDpm());
			intent = new Intent(this, ActSampleDpm.class);
			startActivity(intent);
			break;
		case 2:
			ActAccounting.setDpm(MainDO.getIns().getDpm());
			intent = new Intent(this, ActAccounting.class);
			startActivity(intent);
			break;
		case 3:
			ActOrgs.setDpm(MainDO.getIns().getDpm(), R.string.shop_buy_log);
			intent = new Intent(this, ActOrgs.class);
			startActivity(intent);
			break;
		default: // 默认首页
			intent = new Intent(this, ActMain.class);
			// Passed through, so ActMain checks for a new version only when this flag is true.
			intent.putExtra("isAutoLogin", isAutoLogin);
			startActivity(intent);
			break;
		}
		// Closing here keeps the login screen out of the back stack after a successful login.
		finish();
	}

	@Override
	protected String getUrlLogin() {
		return "org/login";
	}
}
