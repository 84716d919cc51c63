/*
 * Opens one worker's screen from the admin's staff list and checks what it shows. It then changes
 * the worker's job and permissions, or resets the password, through dialogs, and reads each change
 * back from the server. Values that arrive asynchronously are awaited with waitFor before they are
 * compared. jobPickedInTheDialogIsSaved ends by setting the job back to worker with no permission.
 */
package com.seldevan.manage.hr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.seldevan.common.util.SignatureUtil;
import com.seldevan.common.widget.WdTopBar;
import com.seldevan.manage.room.RoomHrTest;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.junit.Test;

/** One worker, its permissions and its password. */
public class ActWorkerTest extends RoomHrTest {

	@Test
	public void detailsAndPermissionSet() throws Exception {
		ActWorker worker = openWorker("周厨师");
		assertEquals("周厨师", ((WdTopBar) worker.findViewById(R.id.haw_wtb)).getTextTitle().toString());
		assertEquals(worker.getString(R.string.hr_job_worker), text(worker, R.id.haw_tv_job));
		assertEquals("13800000010", text(worker, R.id.haw_tv_tel));
		// The account arrives after the screen opens, so it is awaited rather than asserted at
		// once.
		waitFor(() -> "chushi".equals(text(worker, R.id.haw_tv_account)));
		assertEquals(worker.getString(R.string.haw_no_perm), text(worker, R.id.haw_tv_perm));

		click(worker.findViewById(R.id.haw_tv_set_job_perm));
		((CheckBox) dialog(worker).findViewById(R.id.hdjp_cb_finance)).setChecked(true);
		press(worker, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> worker.getString(R.string.hr_perm_finance).equals(text(worker, R.id.haw_tv_perm)));
		assertEquals(worker.getString(R.string.haw_dm_set_worker_suc), shadowOf(dialog(worker)).getMessage().toString());
		// With only the finance box checked, the server is expected to store perm 4 for worker
		// 7010.
		assertEquals(4, server("org/getWorker?id=7010&orgType=0", null).getJSONObject("data").getInt("perm"));
	}

	@Test
	public void jobPickedInTheDialogIsSaved() throws Exception {
		ActWorker worker = openWorker("周厨师");
		waitFor(() -> "chushi".equals(text(worker, R.id.haw_tv_account)));
		setJob(worker, 0);
		// Spinner position 0 shows hr_job_cap on screen and is expected to be stored as job 1 on
		// the server.
		waitFor(() -> worker.getString(R.string.hr_job_cap).equals(text(worker, R.id.haw_tv_job)));
		JSONArray workers = server("org/getWorkerList?fk=1001&orgType=0", null).getJSONArray("data");
		for (int i = 0; i < workers.length(); i++) {
			if (workers.getJSONObject(i).getLong("id") == 7010) {
				// The assert runs only when worker 7010 is in the list; if the worker is absent,
				// the loop passes silently.
				assertEquals(1, workers.getJSONObject(i).getInt("job"));
			}
		}
		// And back to the worker with no permission, as the other tests find it.
		setJob(worker, 1);
		waitFor(() -> worker.getString(R.string.hr_job_worker).equals(text(worker, R.id.haw_tv_job)));
	}

	/** Picks the job at the spinner's position, with no permission, and confirms. */
	private static void setJob(ActWorker worker, int position) {
		click(worker.findViewById(R.id.haw_tv_set_job_perm));
		AlertDialog dg = dialog(worker.getString(R.string.haw_job_perm));
		((Spinner) dg.findViewById(R.id.hdjp_sp_job)).setSelection(position);
		// Lets the work the selection posted run before the boxes are set, so their state is the
		// last one written.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) dg.findViewById(R.id.hdjp_cb_reply)).setChecked(false);
		((CheckBox) dg.findViewById(R.id.hdjp_cb_finance)).setChecked(false);
		press(dg, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void passwordResetLetsTheDefaultSignIn() throws Exception {
		ActWorker worker = openWorker("周厨师");
		click(worker.findViewById(R.id.haw_tv_reset_passwd));
		press(worker, AlertDialog.BUTTON_POSITIVE);
		// The reset answers asynchronously with a dialog; the test waits until its message is the
		// success text.
		waitFor(() -> shadowOf(dialog(worker)).getMessage().toString().equals(worker.getString(R.string.haw_dm_reset_passwd_suc)));
		// After the reset, the account must sign in with the MD5 of the default password.
		assertEquals(0, server("org/login", "account=chushi&passwd=" + SignatureUtil.convertMD5("123456")).getInt("code"));
	}

	private static ActWorker openWorker(String name) {
		ActHr hr = openTool("admin", R.string.hr_title, ActHr.class);
		ListView lv = hr.findViewById(R.id.id_hr_lv_workers);
		waitFor(() -> lv.getAdapter() != null);
		tap(lv, name);
		// Tapping the worker's row starts ActWorker, which next() returns.
		return next(hr, ActWorker.class);
	}
}
