/*
 * Robolectric tests of a shop's purchase log, reached by tapping through the org lists of the
 * purchase-log tool. open walks the path and returns once two day rows are listed under the
 * finish-day choice. order and awaiting find rows inside a day row's inner list, and first
 * searches a dialog's view tree for a field or list. The tests cover the receiver's name filled in
 * later, the meat certificate, order-day mode, confirming and rejecting receipt, picking a day,
 * and a goods check that shows up in the check log.
 */
package com.seldevan.ct.shopBuyLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.seldevan.ct.CtTest;
import com.seldevan.ct.safety.check.ActCheckLog;
import com.seldevan.ct.safety.check.ActCheckLogTest;
import com.seldevan.ct.safety.check.CheckProblems;
import com.seldevan.manage.cer.ActOrgs;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A shop's purchase orders by the day the goods were got and by order day, from the purchase log. */
public class ActShopBuyShopTest extends CtTest {

	@Test
	public void ordersOfTodayMeatCertificateThenByOrderDay() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "小炒窗口");
		ListView days = act.findViewById(R.id.sboal_lv);
		View today = row(days, 0);
		// By finish day, today's row counts two orders.
		assertEquals("2", text(today, R.id.oid_tv_num));
		// The name of the user who received the goods is looked up, then the list is drawn again.
		String got = "陈师傅" + act.getString(R.string.order_opt_got_goods);
		// The receiver's name comes in a later reply, so the status is awaited, and the row is
		// fetched again because the list is redrawn.
		waitFor(() -> got.equals(text(order(row(days, 0), "放心肉批发"), R.id.sboi_tv_status)));
		View meat = order(row(days, 0), "放心肉批发");
		// Today's orders show the time they were placed.
		assertTrue(text(meat, R.id.sboi_tv_order_time).matches("\\d\\d:\\d\\d" + act.getString(R.string.order_text)));
		click(meat.findViewById(R.id.sboi_tv_annex));
		// Today's meat order opens the certificate viewer.
		waitFor(() -> act.findViewById(R.id.sboal_wpp).getVisibility() == View.VISIBLE);

		// By order day: today's row waits for a query, which also finds the order not yet delivered.
		act.findViewById(R.id.sboal_rb_order).performClick();
		// In order-day mode today's row waits for its own query.
		click(row(days, 0).findViewById(R.id.oid_tv_query));
		// The query finds three orders, including the one still handed out, and leaves a second
		// row below for the day before.
		waitFor(() -> days.getCount() == 2 && "3".equals(text(row(days, 0), R.id.oid_tv_num)));
		assertEquals(act.getString(R.string.order_status_handout), text(order(row(days, 0), "中心仓库"),
				R.id.sboi_tv_status));
	}

	@Test
	public void noMeatCertificateOfAnEarlierDay() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "小炒窗口");
		ListView days = act.findViewById(R.id.sboal_lv);
		// Row 1 is the day before, which needs its own query; afterwards a third row offers the
		// next earlier day.
		click(row(days, 1).findViewById(R.id.oid_tv_query));
		waitFor(() -> days.getCount() == 3);
		View meat = order(row(days, 1), "放心肉批发");
		// An earlier day shows its date without the year instead of a time.
		assertEquals(com.seldevan.common.util.MyUtils.getDayNoYear(com.seldevan.common.util.MyUtils.getDay(day(-1)))
				+ act.getString(R.string.order_text), text(meat, R.id.sboi_tv_order_time));
		click(meat.findViewById(R.id.sboi_tv_annex));
		// For an earlier day an alert replaces the certificate viewer.
		assertEquals(act.getString(R.string.unupload_now), message(dialog(act)));
	}

	@Test
	public void aDayAskedForJustBeforeTheModeChangesIsLeftOut() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "小炒窗口");
		ListView days = act.findViewById(R.id.sboal_lv);
		// The query of row 1 is sent and the mode changes before its reply arrives.
		click(row(days, 1).findViewById(R.id.oid_tv_query));
		act.findViewById(R.id.sboal_rb_order).performClick();
		idleFor(500);
		// By order day only today's row, still to be queried.
		assertEquals(1, days.getCount());
		// The late reply must add no row to the order-day list.
		assertEquals(View.VISIBLE, row(days, 0).findViewById(R.id.oid_tv_query).getVisibility());
	}

	@Test
	public void confirmReceipt() {
		// This account's path is a single shop, whose day has orders waiting for receipt.
		ActShopBuyShop act = open("mall", "咖啡店");
		View day = row(act.findViewById(R.id.sboal_lv), 0);
		int i = awaiting(day);
		click(row(list(day, R.id.oid_lv_order), i).findViewById(R.id.sboi_tv_got_goods));
		// The positive button confirms receipt.
		press(act, DialogInterface.BUTTON_POSITIVE);
		String confirmed = "赵总" + act.getString(R.string.order_opt_got_goods2);
		// Once confirmed, the second status names the confirming user.
		waitFor(() -> confirmed.equals(text(row(list(day, R.id.oid_lv_order), i), R.id.sboi_tv_status2)));
		View order = row(list(day, R.id.oid_lv_order), i);
		// The confirm button is hidden once receipt is confirmed.
		assertEquals(View.GONE, order.findViewById(R.id.sboi_tv_got_goods).getVisibility());
	}

	@Test
	public void rejectWithAReason() {
		ActShopBuyShop act = open("mall", "咖啡店");
		View day = row(act.findViewById(R.id.sboal_lv), 0);
		int i = awaiting(day);
		click(row(list(day, R.id.oid_lv_order), i).findViewById(R.id.sboi_tv_got_goods));
		// The negative button opens a second dialog asking for a reason, and its text field is
		// found by walking the view tree.
		press(act, DialogInterface.BUTTON_NEGATIVE);
		((EditText) first(dialog(act).getWindow().getDecorView(), EditText.class)).setText("米饭夹生");
		press(act, DialogInterface.BUTTON_POSITIVE);
		String rejected = "赵总" + act.getString(R.string.order_status_reject);
		waitFor(() -> rejected.equals(text(row(list(day, R.id.oid_lv_order), i), R.id.sboi_tv_status2)));
		// Tapping the rejected status shows the reason entered.
		click(row(list(day, R.id.oid_lv_order), i).findViewById(R.id.sboi_tv_status2));
		assertEquals("米饭夹生", message(dialog(act)));
	}

	@Test
	public void pickingTheDayOfTheRowLeavesAnEarlierDayToQuery() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "小炒窗口");
		ListView days = act.findViewById(R.id.sboal_lv);
		click(row(days, 1).findViewById(R.id.oid_tv_other_day));
		// Picking the same day as row 1 loads it with two orders and leaves a queryable row for
		// the day before.
		pickDay(-1);
		waitFor(() -> days.getCount() == 3);
		assertEquals("2", text(row(days, 1), R.id.oid_tv_num));
		assertEquals(View.VISIBLE, row(days, 2).findViewById(R.id.oid_tv_query).getVisibility());
	}

	@Test
	public void inspectedGoodsReachTheCheckLog() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "小炒窗口");
		View veg = order(row(act.findViewById(R.id.sboal_lv), 0), "鲜达蔬菜批发部");
		ListView goods = list(veg, R.id.sboi_lv_ogs);
		// Checks row 1 of the vegetable order's goods.
		click(row(goods, 1).findViewById(R.id.oigd_tv_check));
		ViewGroup dg = (ViewGroup) dialog(act).getWindow().getDecorView();
		ListView problems = (ListView) first(dg, ListView.class);
		// The problem list offers each entry of CheckProblems.CHECK_PROBLEMS.
		assertEquals(CheckProblems.CHECK_PROBLEMS.length, problems.getCount());
		// Problem 1 and the note appear joined in the check log, as the problem's name followed by
		// the note.
		problems.setItemChecked(1, true);
		((EditText) first(dg, EditText.class)).setText("个头偏小");
		press(act, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "检查结果已提交".equals(ShadowToast.getTextOfLatestToast()));

		// A check log started afresh lists today's check of that goods under the shop's full path.
		ActCheckLog log = Robolectric.buildActivity(ActCheckLog.class, new Intent(act, ActCheckLog.class)).setup().get();
		ListView right = log.findViewById(R.id.acl_lv_right);
		waitFor(() -> right.getCount() == 2);
		View check = ActCheckLogTest.check(row(right, 0), "苹果");
		assertEquals("第一食堂一楼小炒窗口", text(check, R.id.cil_tv_shop));
		assertEquals("数量问题个头偏小", text(check, R.id.cil_tv_problems));
	}

	@Test
	public void orderOfTheCanteenStoreNamesItAndItsGoodsCanBeChecked() {
		ActShopBuyShop act = open("admin", "第一食堂", "一楼", "面食窗口");
		View store = order(row(act.findViewById(R.id.sboal_lv), 0), "一食堂库房");
		click(row(list(store, R.id.sboi_lv_ogs), 0).findViewById(R.id.oigd_tv_check));
		// Only fetching the dialog is asserted: goods of the canteen store's order must open a
		// check dialog like a supplier's goods.
		dialog(act);
	}

	/** Opens the purchase log of the shop at the end of the org path, listed by the day the goods were got. */
	private static ActShopBuyShop open(String account, String... path) {
		Activity act = openTool(account, R.string.shop_buy_log, ActOrgs.class);
		for (int i = 0; i < path.length; i++) {
			tap(act.findViewById(R.id.bal_lv), path[i]);
			// Each step but the last opens another org list; the last opens the shop's log.
			Class<? extends Activity> cls = i < path.length - 1 ? ActOrgs.class : ActShopBuyShop.class;
			act = next(act, cls);
		}
		ListView days = act.findViewById(R.id.sboal_lv);
		// Today plus the day before, which waits for its query.
		waitFor(() -> days.getCount() == 2);
		// The log opens by the day the goods were got.
		assertTrue(((RadioButton) act.findViewById(R.id.sboal_rb_finish)).isChecked());
		return (ActShopBuyShop) act;
	}

	/** The order row of that supplier in a day row. */
	private static View order(View day, String supplier) {
		ListView lv = list(day, R.id.oid_lv_order);
		for (int i = 0; i < lv.getCount(); i++) {
			// Matches the supplier text exactly, and the first match is returned.
			if (text(row(lv, i), R.id.sboi_tv_supply).equals(supplier)) {
				return row(lv, i);
			}
		}
		// A missing supplier fails the test here instead of returning null.
		throw new AssertionError("no order of " + supplier);
	}

	/** The position of the first order of the day that waits for its receipt to be confirmed. */
	private static int awaiting(View day) {
		ListView lv = list(day, R.id.oid_lv_order);
		for (int i = 0; i < lv.getCount(); i++) {
			// An order waits for receipt when its receive button is visible.
			if (row(lv, i).findViewById(R.id.sboi_tv_got_goods).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		throw new AssertionError("no order to confirm");
	}

	/** The first view of that class below v (v included). */
	private static View first(View v, Class<?> cls) {
		// Depth first in child order: v itself, then each child's subtree in turn.
		if (cls.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = first(((ViewGroup) v).getChildAt(i), cls);
			if (f != null) {
				return f;
			}
		}
		// Nothing of that class below v.
		return null;
	}
}
