/*
 * Tests ActSellData, opened from the tools tab for admin, which sums the orders of a day range
 * chosen with OptSteps.query or with the plain query button. The coupon grid filters the order
 * list by coupon value and a second tap clears the filter; tapping the title switches to per-shop
 * mode, whose rows shopInput reads, and the right top-bar action copies a summary to the
 * clipboard. The tests check that per-shop figures follow the latest range and that a range asked
 * again shows its own figures and coupons at once.
 */
package com.seldevan.opt.sellData;

import static com.seldevan.manage.OptSteps.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** Sales over a day range, the coupon filter, the per-shop mode, copy. */
public class ActSellDataTest extends AppTest {

	@Test
	public void salesOfDaysFilteredByCouponAndCopied() {
		ActSellData act = open();
		// Over the last three days: 8 orders, 189 spent, 164 paid, and 189 - 164 = 25 of coupon
		// subsidy over 5 orders.
		query(act, -2, 0);
		waitFor(() -> "8单".equals(text(act, R.id.sda_tv_num)));
		assertEquals("消费金额：189", text(act, R.id.sda_tv_input));
		assertEquals("实付金额：164", text(act, R.id.sda_tv_paid));
		assertEquals("优惠补贴：25", text(act, R.id.sda_tv_compensation));
		assertEquals("5单", text(act, R.id.sda_tv_num_compensation));
		GridView gv = (GridView) act.findViewById(R.id.sda_gv_coupon);
		// Four coupon values appear, and the copied summary ends with them: 1×2 + 1×3 + 2×5 + 1×10
		// = 25 over 5 orders.
		assertEquals(4, gv.getCount());
		assertEquals("¥5", text(row(gv, 2), R.id.sdic_tv_coupon));

		// Tapping the ¥5 coupon keeps its 2 orders; tapping it again shows all 8.
		tap(gv, 2);
		assertEquals(2, lv(act).getCount());
		assertEquals("5", text(row(lv(act), 0), R.id.sdio_tv_compensation));
		tap(gv, 2);
		assertEquals(8, lv(act).getCount());

		click(act.findViewById(R.id.cwtb_tv_right));
		String copied = clipboard(act);
		assertTrue(copied, copied.contains("8单") && copied.endsWith("1单¥2, 1单¥3, 2单¥5, 1单¥10"));
	}

	@Test
	public void shopModeFollowsTheLatestRange() {
		ActSellData act = open();
		// The plain query button asks for a range of 4 orders, the same count the today-only range
		// gives below.
		click(act.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "4单".equals(text(act, R.id.sda_tv_num)));
		click(act.findViewById(R.id.cwtb_tv_title));
		assertEquals(act.getString(R.string.sell_data_shop), text(act, R.id.cwtb_tv_title));
		// This shop shows 0 in the first range and 50 after the three-day range, so shop mode
		// follows the newest query.
		assertEquals("0", shopInput(act, "教工超市"));
		click(act.findViewById(R.id.cwtb_tv_title));
		query(act, -2, 0);
		waitFor(() -> "8单".equals(text(act, R.id.sda_tv_num)));
		click(act.findViewById(R.id.cwtb_tv_title));
		assertEquals("50", shopInput(act, "教工超市"));
		assertEquals("38", shopInput(act, "自选快餐"));
	}

	@Test
	public void aSecondVisitShowsItsRangeAndCopies() {
		ActSellData first = open();
		click(first.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "4单".equals(text(first, R.id.sda_tv_num)));
		first.finish();

		ActSellData second = open();
		click(second.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "4单".equals(text(second, R.id.sda_tv_num)));
		click(second.findViewById(R.id.cwtb_tv_right));
		assertTrue(clipboard(second).contains("4单"));
	}

	@Test
	public void aRangeAskedAgainBringsBackItsCoupons() {
		ActSellData act = open();
		click(act.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "4单".equals(text(act, R.id.sda_tv_num)));
		query(act, -2, 0);
		waitFor(() -> "8单".equals(text(act, R.id.sda_tv_num)));
		query(act, 0, 0);
		// The today range asked again shows its 4 orders and 3 coupons at once, with no wait; the
		// summary ends 2 + 3 + 5.
		assertEquals("4单", text(act, R.id.sda_tv_num));
		GridView gv = (GridView) act.findViewById(R.id.sda_gv_coupon);
		assertEquals(3, gv.getCount());
		tap(gv, 1);
		assertEquals(1, lv(act).getCount());
		click(act.findViewById(R.id.cwtb_tv_right));
		String copied = clipboard(act);
		assertTrue(copied, copied.contains("4单") && copied.endsWith("1单¥2, 1单¥3, 1单¥5"));
	}

	private static ActSellData open() {
		return openTool("admin", R.string.sell_data, ActSellData.class);
	}

	private static ListView lv(ActSellData act) {
		return (ListView) act.findViewById(R.id.sda_lv);
	}

	/**
	 * The input shown in shop mode on the row of the shop named name. The rows are the shops of the org tree that
	 * the screen asks for when it opens, once it arrived.
	 */
	private static String shopInput(ActSellData act, String name) {
		ListView lv = lv(act);
		// A one-element array lets the lambda hand back the value it found.
		String[] input = new String[1];
		// The rows are scanned again on each poll until a row whose name field matches is found;
		// if several match, the last one wins.
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (name.equals(text(row(lv, i), R.id.sdio_tv_time))) {
					input[0] = text(row(lv, i), R.id.sdio_tv_input);
				}
			}
			return input[0] != null;
		});
		return input[0];
	}
}
