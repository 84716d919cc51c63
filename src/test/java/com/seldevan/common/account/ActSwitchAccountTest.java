/*
 * Robolectric test of the stored-account switcher. It adds a second account through an empty
 * sign-in form, then deletes it with a long press and a confirmed alert. Finally it switches back
 * by tapping the remaining stored account, checking the signed-in uid after each sign-in.
 */
package com.seldevan.common.account;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActLogin;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.MainDO;

import org.junit.Test;

/** Switching between the accounts stored on the device. */
public class ActSwitchAccountTest extends AppTest {

	@Test
	public void addsDeletesAndSwitches() {
		ActMain main = home("admin");
		tool(main, R.string.setting_switch);
		ActSwitchAccount sw = next(main, ActSwitchAccount.class);
		// Only the account that home signed in is stored at first.
		assertEquals(1, ((ListView) sw.findViewById(R.id.bal_lv)).getCount());

		// Add: an empty sign-in form for another account.
		click(sw.findViewById(R.id.cwtb_tv_right));
		ActLogin login = next(sw, ActLogin.class);
		// The add path must not prefill the account field.
		assertEquals("", ((EditText) login.findViewById(R.id.cal_et_account)).getText().toString());
		((EditText) login.findViewById(R.id.cal_et_account)).setText("worker");
		((EditText) login.findViewById(R.id.cal_et_passwd)).setText("123456");
		click(login.findViewById(R.id.cal_bt_login));
		main = next(login, ActMain.class);
		// The new sign-in replaces the current user, and 6002 is the uid of the worker account.
		assertEquals(6002, MainDO.getIns().getUid());

		tool(main, R.string.setting_switch);
		sw = next(main, ActSwitchAccount.class);
		ListView lv = sw.findViewById(R.id.bal_lv);
		assertEquals(2, lv.getCount());
		assertEquals("worker", ((BeanAccount) lv.getItemAtPosition(1)).getAccount());
		// Calls the long-click listener directly on row 1, the account just added, as a long press
		// would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		press(dialog(sw.getString(R.string.dialog_alert)), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, lv.getCount());
		// Deleting also removes the account from the stored config, not only from the list.
		assertEquals(1, BbgConfigCommon.getIns().getAccountList().size());

		// Switch: the sign-in screen signs in with the stored account by itself.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// A stored account goes through the sign-in screen, which moves on to main without any
		// input.
		next(next(sw, ActLogin.class), ActMain.class);
		assertEquals(6001, MainDO.getIns().getUid());
	}
}
