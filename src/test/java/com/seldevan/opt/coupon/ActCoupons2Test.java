/*
 * Tests the coupon screen ActCoupons2, opened from the tools tab for the admin or mall account,
 * whose rule list shows each rule as text and whose counters show the daily limit for today and
 * tomorrow and today's coupon use. The options menu drives the changes: item 0 adds a rule, item 1
 * sets the daily limit through limit, and item 2 charges the compensation balance. Long-tapping a
 * rule then pauses or edits it. Several tests finish the screen and open it again to check that
 * the server kept a change.
 */
package com.seldevan.opt.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** The coupon rules, their status, the daily limit, the compensation charge. */
public class ActCoupons2Test extends AppTest {

	@Test
	public void rulesLimitsAndTodaysCounters() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		// A rule reads as 满 threshold 减 amount, 有效期 hours 小时, with 已停用 appended once it is paused.
		assertEquals("满20减3, 有效期24小时", rule(act, 0));
		assertEquals("满10减1, 有效期12小时, 已停用", rule(act, 2));
		assertEquals("¥500", text(act, R.id.ca_tv_tomorrow));
		assertEquals("¥300", text(act, R.id.ca_tv_today));
		// 18 coupons taken for ¥54 and 9 used for ¥27, that is 3 each in this fixture.
		assertEquals("18单", text(act, R.id.ca_tv_num_got));
		assertEquals("¥54", text(act, R.id.ca_tv_total_got));
		assertEquals("9单", text(act, R.id.ca_tv_num_used));
		assertEquals("¥27", text(act, R.id.ca_tv_total_used));
	}

	@Test
	public void addedRuleIsPausedAndChangedOnTheServer() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		// n is read once the fixture rules are listed, so the new rule is expected at index n, the
		// end of the list.
		int n = lv(act).getCount();
		menu(act, 0);
		AlertDialog dg = dialog(act);
		((EditText) dg.findViewById(R.id.cda_et_full)).setText("30");
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("4.5");
		((EditText) dg.findViewById(R.id.cda_et_valid)).setText("36");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> lv(act).getCount() == n + 1);
		assertEquals("满30减4.5, 有效期36小时", rule(act, n));

		// On a rule's long-tap dialog the negative button pauses it and the positive one opens the
		// edit form filled with its values.
		longTap(lv(act), n);
		press(act, DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> rule(act, n).endsWith("已停用"));
		longTap(lv(act), n);
		press(act, DialogInterface.BUTTON_POSITIVE);
		dg = dialog(act);
		assertEquals("4.5", ((EditText) dg.findViewById(R.id.cda_et_sub)).getText().toString());
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("6");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> rule(act, n).startsWith("满30减6"));

		act.finish();
		ActCoupons2 again = open("admin");
		// The edited, paused rule after reopening shows that both changes reached the server.
		waitFor(() -> lv(again).getCount() == n + 1 && rule(again, n).equals("满30减6, 有效期36小时, 已停用"));
	}

	@Test
	public void validityInDaysIsKeptInHours() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		int n = lv(act).getCount();
		menu(act, 0);
		AlertDialog dg = dialog(act);
		((EditText) dg.findViewById(R.id.cda_et_full)).setText("30");
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("5");
		((EditText) dg.findViewById(R.id.cda_et_valid)).setText("2");
		((RadioButton) dg.findViewById(R.id.cda_rb_day)).setChecked(true);
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> lv(act).getCount() == n + 1);
		// With days chosen the validity is stored in hours: 2 days × 24 = 48.
		assertEquals("满30减5, 有效期48小时", rule(act, n));
	}

	@Test
	public void ruleFormRefusesEmptyFields() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		int n = lv(act).getCount();
		menu(act, 0);
		AlertDialog dg = dialog(act);
		((EditText) dg.findViewById(R.id.cda_et_full)).setText("30");
		// With only the threshold filled the form toasts an empty-parameter error; once the amount
		// is filled it names the empty validity field instead.
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(act.getString(com.seldevan.common.R.string.params_error)
				+ act.getString(com.seldevan.common.R.string.t_null), ShadowToast.getTextOfLatestToast());
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("5");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(act.getString(R.string.coupons_valid) + act.getString(com.seldevan.common.R.string.t_null),
				ShadowToast.getTextOfLatestToast());
		// Both refusals leave the dialog open and add no rule.
		assertTrue(dg.isShowing());
		assertEquals(n, lv(act).getCount());
	}

	@Test
	public void dailyLimitFromTodayFromTomorrowAndUnlimited() {
		ActCoupons2 act = open("mall");
		waitFor(() -> lv(act).getCount() >= 1);
		// A limit of 80 from today sets both days; 60 from tomorrow changes only tomorrow;
		// unlimited from tomorrow shows the unlimited label there while today stays at 80.
		limit(act, "80", false, true);
		waitFor(() -> "¥80".equals(text(act, R.id.ca_tv_today)));
		assertEquals("¥80", text(act, R.id.ca_tv_tomorrow));
		limit(act, "60", false, false);
		waitFor(() -> "¥60".equals(text(act, R.id.ca_tv_tomorrow)));
		assertEquals("¥80", text(act, R.id.ca_tv_today));
		limit(act, null, true, false);
		waitFor(() -> act.getString(R.string.coupons_unlimited).equals(text(act, R.id.ca_tv_tomorrow)));
		assertEquals("¥80", text(act, R.id.ca_tv_today));

		// The limit dialog reopens with the unlimited box ticked, so the setting was kept.
		menu(act, 1);
		AlertDialog dg = dialog(act);
		assertTrue(((CheckBox) dg.findViewById(R.id.cvl_cb_unlimit)).isChecked());
	}

	@Test
	public void chargeAddsToTheCompensation() {
		ActCoupons2 act = open("mall");
		waitFor(() -> lv(act).getCount() >= 1);
		String before = text(act, R.id.ca_tv_compensation);
		// The balance label starts with a one-character currency sign; the rest is parsed as yuan
		// and rounded to cents, for example ¥20.3 becomes 2030.
		int cents = Math.round(Float.parseFloat(before.substring(1)) * 100);
		menu(act, 2);
		AlertDialog dg = dialog(act);
		((EditText) shadowOf(dg).getView()).setText("-12.5");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		String after = com.seldevan.common.util.MyUtils.getMoneyWithLabel(cents - 1250);
		waitFor(() -> after.equals(text(act, R.id.ca_tv_compensation)));

		act.finish();
		ActCoupons2 again = open("mall");
		waitFor(() -> after.equals(text(again, R.id.ca_tv_compensation)));
	}

	private static ActCoupons2 open(String account) {
		return openTool(account, R.string.coupon, ActCoupons2.class);
	}

	/**
	 * Sets the daily limit through menu item 1: it ticks or clears unlimited, fills the amount
	 * only when one is given, picks today or tomorrow as the start, then confirms.
	 */
	private static void limit(ActCoupons2 act, String yuan, boolean unlimited, boolean today) {
		menu(act, 1);
		AlertDialog dg = dialog(act);
		((CheckBox) dg.findViewById(R.id.cvl_cb_unlimit)).setChecked(unlimited);
		if (yuan != null) {
			((EditText) dg.findViewById(R.id.cvl_et_money)).setText(yuan);
		}
		// The other day is ticked first, as by a user who changes their mind.
		View day = find(dg.getWindow().getDecorView(), "明天起");
		(today ? day : dg.findViewById(R.id.cvl_rb_today)).performClick();
		(today ? dg.findViewById(R.id.cvl_rb_today) : day).performClick();
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static ListView lv(ActCoupons2 act) {
		return (ListView) act.findViewById(R.id.ca_lv_rules);
	}

	/** Rule n as the list shows it. */
	private static String rule(ActCoupons2 act, int n) {
		// Reads the adapter's item rather than a row view, so rules not laid out on screen can be
		// read too.
		return lv(act).getAdapter().getItem(n).toString();
	}
}
