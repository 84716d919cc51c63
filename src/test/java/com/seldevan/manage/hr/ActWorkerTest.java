package com.seldevan.manage.hr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.seldevan.common.util.SignatureUtil;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.room.RoomHrTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** One worker, its permissions and its password. */
public class ActWorkerTest extends RoomHrTest {

	@Test
	public void detailsAndPermissionSet() throws Exception {
		ActWorker worker = openWorker("周厨师");
		assertEquals("周厨师", ((WdTopBar) worker.findViewById(R.id.haw_wtb)).getTextTitle().toString());
		assertEquals(worker.getString(R.string.hr_job_worker), text(worker, R.id.haw_tv_job));
		assertEquals("13800000010", text(worker, R.id.haw_tv_tel));
		waitFor(() -> "chushi".equals(text(worker, R.id.haw_tv_account)));
		assertEquals(worker.getString(R.string.haw_no_perm), text(worker, R.id.haw_tv_perm));

		click(worker.findViewById(R.id.haw_tv_set_job_perm));
		((CheckBox) dialog(worker).findViewById(R.id.hdjp_cb_finance)).setChecked(true);
		press(worker, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> worker.getString(R.string.hr_perm_finance).equals(text(worker, R.id.haw_tv_perm)));
		assertEquals(worker.getString(R.string.haw_dm_set_worker_suc), shadowOf(dialog(worker)).getMessage().toString());
		assertEquals(4, server("org/getWorker?id=7010&orgType=0", null).getJSONObject("data").getInt("perm"));
	}

	@Test
	public void passwordResetLetsTheDefaultSignIn() throws Exception {
		ActWorker worker = openWorker("周厨师");
		click(worker.findViewById(R.id.haw_tv_reset_passwd));
		press(worker, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(dialog(worker)).getMessage().toString().equals(worker.getString(R.string.haw_dm_reset_passwd_suc)));
		assertEquals(0, server("org/login", "account=chushi&passwd=" + SignatureUtil.convertMD5("123456")).getInt("code"));
	}

	private static ActWorker openWorker(String name) {
		ActHr hr = openTool("admin", R.string.hr_title, ActHr.class);
		ListView lv = hr.findViewById(R.id.id_hr_lv_workers);
		waitFor(() -> lv.getAdapter() != null);
		tap(lv, name);
		return next(hr, ActWorker.class);
	}
}
