/*
 * Tests an org's staff screen against the test server. search() types an account and presses
 * search, and the server's answer code decides which dialog appears: a form for a new account, a
 * card for an existing one, or a refusal. Confirming adds the worker. The tests then read the
 * worker back both from the list view and from org/getWorkerList. openHr waits for the list
 * adapter before anything else, so counts taken from the list are meaningful.
 */
package com.seldevan.manage.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.util.SignatureUtil;
import com.seldevan.manage.room.ActRoom;
import com.seldevan.manage.room.RoomHrTest;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The staff of an org. */
public class ActHrTest extends RoomHrTest {

	@Test
	public void newAccountIsInvitedThenDismissed() throws Exception {
		ActHr hr = openHr();
		ListView lv = hr.findViewById(R.id.id_hr_lv_workers);
		// The count is taken once the list has loaded, so the new worker is expected at index
		// before, the end of the list.
		int before = lv.getCount();
		// 680: no such account; the form for a new one opens with it.
		AlertDialog add = search(hr, "zhaopin01");
		assertEquals("zhaopin01", ((EditText) add.findViewById(R.id.hda_et_account)).getText().toString());
		((EditText) add.findViewById(R.id.hda_et_name)).setText("范新人");
		((EditText) add.findViewById(R.id.hda_et_tel)).setText("13422223333");
		press(hr, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> lv.getCount() == before + 1);
		assertEquals("范新人", lv.getItemAtPosition(before).toString());
		// The new account must sign in with the MD5 of the default password; a code of 0 means
		// success.
		assertEquals(0, server("org/login", "account=zhaopin01&passwd=" + SignatureUtil.convertMD5("123456")).getInt("code"));

		longTap(lv, "范新人");
		// On the long-tap dialog the positive button calls the worker (see workerIsCalled). The
		// negative one leads to dismissal, which the next dialog's positive button confirms.
		press(hr, AlertDialog.BUTTON_NEGATIVE);
		press(hr, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> lv.getCount() == before);
		assertEquals(hr.getString(R.string.hr_t_fire_suc), ShadowToast.getTextOfLatestToast());
		// staff() returns the server's list as JSON text, so contains finds the name anywhere in
		// it.
		assertFalse(staff(1001).contains("范新人"));
	}

	@Test
	public void workerIsCalled() {
		ActHr hr = openHr();
		longTap(hr.findViewById(R.id.id_hr_lv_workers), "李员工");
		press(hr, AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(hr).getNextStartedActivity();
		assertEquals("tel:13800000002", call.getDataString());
	}

	/** 663: an account in no org joins as itself (its uid), without a new account. */
	@Test
	public void accountInNoOrgJoins() throws Exception {
		ActHr hr = openHr();
		AlertDialog add = search(hr, "qiuzhi01");
		assertEquals("qiuzhi01", ((TextView) add.findViewById(R.id.hda_tv_username)).getText().toString());
		assertEquals("高求职", ((TextView) add.findViewById(R.id.hda_tv_name)).getText().toString());
		press(hr, AlertDialog.BUTTON_POSITIVE);
		ListView lv = hr.findViewById(R.id.id_hr_lv_workers);
		waitFor(() -> lv.getItemAtPosition(lv.getCount() - 1).toString().equals("高求职"));
		// The worker must appear in the server's list with the searched account's own uid. Falling
		// out of the loop fails the test.
		JSONArray ws = server("org/getWorkerList?fk=1001&orgType=0", null).getJSONArray("data");
		for (int i = 0; i < ws.length(); i++) {
			if (ws.getJSONObject(i).getString("name").equals("高求职")) {
				assertEquals(6502, ws.getJSONObject(i).getLong("uid"));
				return;
			}
		}
		throw new AssertionError("not on the server");
	}

	/** 664: a worker of this org is not added again. */
	@Test
	public void workerOfThisOrgIsNotAddedAgain() {
		ActHr hr = openHr();
		AlertDialog dg = search(hr, "worker");
		assertEquals("“李员工2员工”已存在，无需重复添加", shadowOf(dg).getMessage().toString());
	}

	/** 665: an account of another org: the server says whose. */
	@Test
	public void accountOfAnotherOrgIsExplained() {
		ActHr hr = openHr();
		AlertDialog dg = search(hr, "mianshi");
		assertEquals("该账号已是“面食窗口”的负责人", shadowOf(dg).getMessage().toString());
	}

	/** Opened from a tenant's tools, the staff added join that tenant. */
	@Test
	public void tenantStaffJoinTheTenant() throws Exception {
		// The tenant's own tools open ActHr; the server's lists are then read per org, 1101 for
		// the tenant and 1001 for the admin's org.
		ActRoom tenant = openTenant(openRooms(), "二号楼", "一层");
		click(tenant.findViewById(R.id.wdt_tv_hr));
		ActHr hr = next(tenant, ActHr.class);
		AlertDialog add = search(hr, "chuniang01");
		((EditText) add.findViewById(R.id.hda_et_name)).setText("钟厨娘");
		((EditText) add.findViewById(R.id.hda_et_tel)).setText("13433334444");
		press(hr, AlertDialog.BUTTON_POSITIVE);
		ListView lv = hr.findViewById(R.id.id_hr_lv_workers);
		waitFor(() -> lv.getItemAtPosition(lv.getCount() - 1).toString().equals("钟厨娘"));
		assertEquals(true, staff(1101).contains("钟厨娘"));
		assertFalse(staff(1001).contains("钟厨娘"));
	}

	private static ActHr openHr() {
		ActHr hr = openTool("admin", R.string.hr_title, ActHr.class);
		// The list fills asynchronously, and searches before it loads would race it.
		waitFor(() -> ((ListView) hr.findViewById(R.id.id_hr_lv_workers)).getAdapter() != null);
		return hr;
	}

	/** Searches the account and returns the dialog that answers. */
	private static AlertDialog search(ActHr hr, String account) {
		((EditText) hr.findViewById(R.id.ash_et_username)).setText(account);
		click(hr.findViewById(R.id.ash_bt_search));
		// In every case here, the server's answer to a search comes back as a dialog.
		return dialog(hr);
	}

	/** The names of the org's staff, as the server lists them. */
	private static String staff(long org) throws Exception {
		// fk selects the org whose staff are listed.
		return server("org/getWorkerList?fk=" + org + "&orgType=0", null).getJSONArray("data").toString();
	}
}
