package com.seldevan.opt.coupon;

import static com.seldevan.manage.OptSteps.openTool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Job I3: the coupon rules, their status, the daily limit, the compensation charge. */
public class ActCoupons2Test extends AppTest {

	@Test
	public void rulesLimitsAndTodaysCounters() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		assertEquals("满20减3, 有效期24小时", row(act, 0));
		assertEquals("满10减1, 有效期12小时, 已停用", row(act, 2));
		assertEquals("¥500", text(act, R.id.ca_tv_tomorrow));
		assertEquals("¥300", text(act, R.id.ca_tv_today));
		assertEquals("18单", text(act, R.id.ca_tv_num_got));
		assertEquals("¥54", text(act, R.id.ca_tv_total_got));
		assertEquals("9单", text(act, R.id.ca_tv_num_used));
		assertEquals("¥27", text(act, R.id.ca_tv_total_used));
	}

	@Test
	public void addedRuleIsPausedAndChangedOnTheServer() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		int n = lv(act).getCount();
		tool(act, 0);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dg.findViewById(R.id.cda_et_full)).setText("30");
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("4.5");
		((EditText) dg.findViewById(R.id.cda_et_valid)).setText("36");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> lv(act).getCount() == n + 1);
		assertEquals("满30减4.5, 有效期36小时", row(act, n));

		press(act, n);
		button(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> row(act, n).endsWith("已停用"));
		press(act, n);
		button(DialogInterface.BUTTON_POSITIVE);
		dg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("4.5", ((EditText) dg.findViewById(R.id.cda_et_sub)).getText().toString());
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("6");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> row(act, n).startsWith("满30减6"));

		act.finish();
		ActCoupons2 again = open("admin");
		waitFor(() -> lv(again).getCount() == n + 1 && row(again, n).equals("满30减6, 有效期36小时, 已停用"));
	}

	@Test
	public void ruleFormRefusesEmptyFields() {
		ActCoupons2 act = open("admin");
		waitFor(() -> lv(act).getCount() >= 3);
		int n = lv(act).getCount();
		tool(act, 0);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dg.findViewById(R.id.cda_et_full)).setText("30");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(act.getString(com.seldevan.common.R.string.params_error)
				+ act.getString(com.seldevan.common.R.string.t_null), ShadowToast.getTextOfLatestToast());
		((EditText) dg.findViewById(R.id.cda_et_sub)).setText("5");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(act.getString(R.string.coupons_valid) + act.getString(com.seldevan.common.R.string.t_null),
				ShadowToast.getTextOfLatestToast());
		assertTrue(dg.isShowing());
		assertEquals(n, lv(act).getCount());
	}

	@Test
	public void dailyLimitFromTodayFromTomorrowAndUnlimited() {
		ActCoupons2 act = open("mall");
		waitFor(() -> lv(act).getCount() >= 1);
		limit(act, "80", false, true);
		waitFor(() -> "¥80".equals(text(act, R.id.ca_tv_today)));
		assertEquals("¥80", text(act, R.id.ca_tv_tomorrow));
		limit(act, "60", false, false);
		waitFor(() -> "¥60".equals(text(act, R.id.ca_tv_tomorrow)));
		assertEquals("¥80", text(act, R.id.ca_tv_today));
		limit(act, null, true, false);
		waitFor(() -> act.getString(R.string.coupons_unlimited).equals(text(act, R.id.ca_tv_tomorrow)));
		assertEquals("¥80", text(act, R.id.ca_tv_today));

		tool(act, 1);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dg.findViewById(R.id.cvl_cb_unlimit)).isChecked());
	}

	@Test
	public void chargeAddsToTheCompensation() {
		ActCoupons2 act = open("mall");
		waitFor(() -> lv(act).getCount() >= 1);
		String before = text(act, R.id.ca_tv_compensation);
		int cents = Math.round(Float.parseFloat(before.substring(1)) * 100);
		tool(act, 2);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dg).getView()).setText("-12.5");
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
		String after = com.seldevan.common.util.MyUtils.getMoneyWithLabel(cents - 1250);
		waitFor(() -> after.equals(text(act, R.id.ca_tv_compensation)));

		act.finish();
		ActCoupons2 again = open("mall");
		waitFor(() -> after.equals(text(again, R.id.ca_tv_compensation)));
	}

	private static ActCoupons2 open(String account) {
		return next(openTool(account, R.string.coupon), ActCoupons2.class);
	}

	/** Opens the tools menu of the top bar and picks item n (add rule, daily limit, charge). */
	private static void tool(ActCoupons2 act, int n) {
		click(act.findViewById(R.id.cwtb_tv_right));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void limit(ActCoupons2 act, String yuan, boolean unlimited, boolean today) {
		tool(act, 1);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) dg.findViewById(R.id.cvl_cb_unlimit)).setChecked(unlimited);
		if (yuan != null) {
			((EditText) dg.findViewById(R.id.cvl_et_money)).setText(yuan);
		}
		if (today) {
			((RadioButton) dg.findViewById(R.id.cvl_rb_today)).setChecked(true);
		}
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static void press(ActCoupons2 act, int n) {
		ListView lv = lv(act);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, n, n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void button(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView lv(ActCoupons2 act) {
		return (ListView) act.findViewById(R.id.ca_lv_rules);
	}

	private static String row(ActCoupons2 act, int n) {
		return lv(act).getAdapter().getItem(n).toString();
	}

	private static String text(ActCoupons2 act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
