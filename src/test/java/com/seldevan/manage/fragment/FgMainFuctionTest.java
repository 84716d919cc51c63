/*
 * Drives the main screen's tools tab under Robolectric: home() signs in as a named test account,
 * and tool() taps an entry found by its string resource. Each test then checks what the tap
 * produced: an activity started, a dialog shown, an intent sent to another app, or a toast.
 * shadowOf(main).getNextStartedActivity() removes each intent it returns, so the checks read
 * started intents in order. The mall tests switch Robolectric's activity checking on for a single
 * tap, so that an intent no app can take fails and the download offer appears.
 */
package com.seldevan.manage.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.seldevan.accounting.ActAccounting;
import com.seldevan.common.account.ActSwitchAccount;
import com.seldevan.common.myinfo.ActMyInfo;
import com.seldevan.ct.safety.check.ActCheckLog;
import com.seldevan.ct.sample.ActSampleDpm;
import com.seldevan.ct.supply.ActSupplier;
import com.seldevan.ct.supply.out.ActSupplierOut;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActFirstPage;
import com.seldevan.manage.activity.ActLogin;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.MainDO;
import com.seldevan.manage.cer.ActOrgs;
import com.seldevan.manage.feedback.ActFeedbackList;
import com.seldevan.manage.hr.ActHr;
import com.seldevan.manage.room.ActRoom;
import com.seldevan.manage.vote.ActVote;
import com.seldevan.opt.coupon.ActCoupons2;
import com.seldevan.opt.draw.ActDrawLog;
import com.seldevan.opt.sellData.ActSellData;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tools tab, with log out and the mall app's download. */
public class FgMainFuctionTest extends AppTest {

	@Test
	public void eachScreenEntryOpensItsScreenWithItsSetter() throws Exception {
		// The admin session sees every entry checked below, but not the two that depend on the
		// kind of org.
		ActMain main = home("admin");
		// Neither a cash-out settlement nor a mall org.
		assertFalse(hasTool(main, R.string.draw_log));
		assertFalse(hasTool(main, R.string.notice_title));
		// Three entries start ActOrgs. Only the title resource it stores in its static _residTitle
		// tells them apart, so each of these opens is followed by a check of that field.
		opens(main, R.string.shop_buy_log, ActOrgs.class, ActOrgs.class);
		assertEquals(R.string.shop_buy_log, getStatic(ActOrgs.class, "_residTitle"));
		opens(main, R.string.shop_buy_lib, ActOrgs.class, ActOrgs.class);
		assertEquals(R.string.shop_buy_lib, getStatic(ActOrgs.class, "_residTitle"));
		opens(main, R.string.health_certificate_title, ActOrgs.class, ActOrgs.class);
		assertEquals(R.string.health_certificate_title, getStatic(ActOrgs.class, "_residTitle"));
		// A null setter marks a screen that takes no _dpm from this tab; for these, only the
		// started class is compared.
		opens(main, R.string.supply_title, ActSupplier.class, null);
		opens(main, R.string.supply_title_out, ActSupplierOut.class, ActSupplierOut.class);
		opens(main, R.string.accounting, ActAccounting.class, ActAccounting.class);
		opens(main, R.string.sample_title, ActSampleDpm.class, ActSampleDpm.class);
		opens(main, R.string.review_title, ActCheckLog.class, null);
		opens(main, R.string.feedback_title, ActFeedbackList.class, null);
		opens(main, R.string.vote_title, ActVote.class, null);
		opens(main, R.string.room_title, ActRoom.class, null);
		opens(main, R.string.hr_title, ActHr.class, ActHr.class);
		opens(main, R.string.sell_data, ActSellData.class, null);
		opens(main, R.string.coupon, ActCoupons2.class, null);
		// These two entries take their text from the common module's resources, not from this
		// app's R.
		opens(main, com.seldevan.common.R.string.title_ami, ActMyInfo.class, null);
		opens(main, R.string.first_page_title, ActFirstPage.class, null);
		opens(main, com.seldevan.common.R.string.setting_switch, ActSwitchAccount.class, null);
	}

	/** Whether the tools tab has the entry named resid. */
	private static boolean hasTool(ActMain main, int resid) {
		// toolGrid gives null when the tab holds no view for resid, so this is a plain non-null
		// test.
		return toolGrid(main, resid) != null;
	}

	/** Taps the entry and checks the screen it starts; setter: the screen whose static _dpm gets the main dpm. */
	private static void opens(ActMain main, int resid, Class<? extends Activity> cls, Class<?> setter) throws Exception {
		// Clearing the static first means a value left by an earlier open cannot pass the
		// assertSame below. ActOrgs, for example, is opened three times in a row.
		if (setter != null) {
			setStatic(setter, "_dpm", null);
		}
		tool(main, resid);
		// The entry's own text is the failure message, so a wrong screen names the entry that
		// started it.
		assertEquals(main.getString(resid), cls.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		if (setter != null) {
			// assertSame requires the very instance MainDO holds, not an equal one.
			assertSame(MainDO.getIns().getDpm(), getStatic(setter, "_dpm"));
		}
	}

	@Test
	public void otherEntriesOfferContactNoticeOrVersion() {
		ActMain main = home("admin");
		// Each of these entries answers with a contact dialog instead of a screen; the dialog is
		// found by the entry's text as its title.
		int[] contact = {R.string.price_title, R.string.price_inquery, R.string.trace, R.string.check_morning,
				R.string.check_day, R.string.check_week, R.string.check_month, R.string.hygiene_title, R.string.train_title,
				R.string.dinner_together_title, R.string.try_eat_title, R.string.monitor_title, R.string.eat_up_title,
				R.string.attendance_title, R.string.verify_title, R.string.assets_title, R.string.regulation_title,
				R.string.food_ticket_title, R.string.worker_food_title, R.string.private_room_title};
		for (int resid : contact) {
			tool(main, resid);
			AlertDialog dg = dialog(main.getString(resid));
			// Only the fixed prefix is compared; the text after it is not checked.
			assertTrue(message(dg), message(dg).startsWith("如需开通该功能，请联系"));
			dg.dismiss();
		}
		// The trace dialog is opened again so its positive button can be pressed; that button
		// starts a dial intent.
		tool(main, R.string.trace);
		press(dialog(main.getString(R.string.trace)), AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:13000000000", started(main).getDataString());
		// A null here shows the dial was the only activity the press started.
		assertNull(shadowOf(main).getNextStartedActivity());

		// This dialog's title is notice_cer_expire_title, not the entry's text, so it is looked up
		// by that title.
		tool(main, R.string.notice_expire_remind);
		dialog(main.getString(R.string.notice_cer_expire_title)).dismiss();

		// The expected message is util_dm_new_version formatted with "2", under the common
		// dialog_alert title.
		tool(main, com.vellerix.store.R.string.setting_version);
		assertEquals(main.getString(com.seldevan.common.R.string.util_dm_new_version, "2"),
				message(dialog(main.getString(com.seldevan.common.R.string.dialog_alert))));
	}

	@Test
	public void withoutThePermissionBitTheScreenStaysShut() {
		// The worker account lacks both bits. The accounting refusal names hr_perm_finance, while
		// the feedback refusal names the entry's own title.
		ActMain main = home("worker");
		tool(main, R.string.accounting);
		assertEquals(main.getString(com.seldevan.common.R.string.util_dm_no_perm, main.getString(R.string.hr_perm_finance)),
				message(dialog(main.getString(com.seldevan.common.R.string.dialog_alert))));
		tool(main, R.string.feedback_title);
		assertEquals(main.getString(com.seldevan.common.R.string.util_dm_no_perm, main.getString(R.string.feedback_title)),
				message(dialog(main.getString(com.seldevan.common.R.string.dialog_alert))));
		// Neither refusal started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cashOutLogOnlyForCashOutSettlement() {
		// Only the "draw" session has this entry; the first test shows that admin lacks it.
		ActMain draw = home("draw");
		tool(draw, R.string.draw_log);
		assertEquals(ActDrawLog.class.getName(), started(draw).getComponent().getClassName());
	}

	@Test
	public void mallNoticeGoesToTheMallApp() {
		ActMain mall = home("mall");
		tool(mall, R.string.notice_title);
		Intent it = started(mall);
		assertEquals("com.vellerix.mall.notice", it.getAction());
		// getLongExtra falls back to 0, so a missing extra fails as 0 and not with an exception.
		assertEquals(1002, it.getLongExtra("id", 0));
		assertEquals(6004, it.getLongExtra("uid", 0));
	}

	@Test
	public void withoutTheMallAppItsDownloadIsOfferedAndInstalled() {
		ActMain mall = home("mall");
		offerMallDownload(mall);
		Intent install = started(mall);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install is a view of the APK's MIME type, through a URI from the app's FileProvider
		// authority.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("com.vellerix.manage.FileProvider", install.getData().getAuthority());
		assertTrue(install.getData().getPath().endsWith("/bbgMall.apk"));
	}

	@Test
	public void aCancelledDownloadDoesNotStopTheNextOne() {
		ActMain mall = home("mall");
		offerMallDownload(mall);
		// The negative button of the download dialog cancels the download.
		press(dialog(mall.getString(com.vellerix.store.R.string.du_dm_download)), AlertDialog.BUTTON_NEGATIVE);
		// The cancelled download ends on its own thread; whatever it started is set aside.
		idleFor(1000);
		// Dropping whatever the cancelled run started leaves started() after the second offer with
		// only the new install intent.
		shadowOf(mall).clearNextStartedActivities();
		offerMallDownload(mall);
		assertEquals("application/vnd.android.package-archive", started(mall).getType());
	}

	/** Taps notice_title with no app to take its intent, then the offered download. */
	private static void offerMallDownload(ActMain mall) {
		// With checking on, starting an intent that no activity resolves throws, which is what
		// makes the tab offer the download.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tool(mall, R.string.notice_title);
		// Checking is switched off again before the offer is accepted, so the later install intent
		// is recorded and not checked for a receiver.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		AlertDialog offer = dialog(mall.getString(com.vellerix.store.R.string.dialog_alert));
		// The t_no_bbgmall message proves the offer comes from the missing app.
		assertEquals(mall.getString(R.string.t_no_bbgmall), message(offer));
		press(offer, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void logOutEndsTheSessionAndShowsTheSignIn() {
		ActMain main = home("admin");
		tool(main, com.seldevan.common.R.string.setting_logout);
		assertEquals(main.getString(com.vellerix.store.R.string.setting_t_logout), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		// An id of 0 in MainDO shows the session data was reset.
		assertEquals(0, MainDO.getIns().getId());
		ActLogin login = next(main, ActLogin.class);
		// Runs the work the login screen posted at start, so the form is read after its start-up
		// and not before it.
		shadowOf(Looper.getMainLooper()).idle();
		// The form shows the account, and no automatic sign-in runs.
		assertEquals("admin", ((EditText) login.findViewById(R.id.cal_et_account)).getText().toString());
		assertTrue(login.findViewById(R.id.cal_bt_login).isEnabled());
	}
}
