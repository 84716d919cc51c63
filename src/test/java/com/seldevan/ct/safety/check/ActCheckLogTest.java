package com.seldevan.ct.safety.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.seldevan.ct.CtTest;
import com.vellerix.manage.R;

import org.junit.Test;

/** The inspection check log of the signed-in org and of the orgs of its tree, day by day. */
public class ActCheckLogTest extends CtTest {

	@Test
	public void todaysChecksThenAnOrgOfTheTreeAndAnEarlierDay() {
		ActCheckLog act = openTool("admin", R.string.review_title, ActCheckLog.class);
		ListView right = act.findViewById(R.id.acl_lv_right);
		waitFor(() -> right.getCount() == 2);
		View tofu = check(row(right, 0), "豆腐");
		assertEquals("第一食堂一楼面食窗口", text(tofu, R.id.cil_tv_shop));
		assertEquals("质量问题,无保质期豆腐有酸味", text(tofu, R.id.cil_tv_problems));
		assertEquals("张经理", text(tofu, R.id.cil_tv_checker));

		click(row(act.findViewById(R.id.acl_lv_left), 1).findViewById(R.id.il_tv_name));
		assertEquals("第二食堂", text(act, R.id.acl_tv_path));
		waitFor(() -> right.getCount() == 2);
		assertEquals("0", text(row(right, 0), R.id.oid_tv_num));
		click(row(right, 1).findViewById(R.id.oid_tv_query));
		waitFor(() -> right.getCount() == 3);
		View rice = check(row(right, 1), "米饭套餐");
		assertEquals("第二食堂一楼自选快餐", text(rice, R.id.cil_tv_shop));
		assertEquals("价格过高", text(rice, R.id.cil_tv_problems));
	}

	@Test
	public void pickedDaysLeaveAnEarlierDayToQuery() {
		ActCheckLog act = openTool("admin", R.string.review_title, ActCheckLog.class);
		ListView right = act.findViewById(R.id.acl_lv_right);
		waitFor(() -> right.getCount() == 2);
		// Picking the very day of the row queries it, and the day before is offered next.
		click(row(right, 1).findViewById(R.id.oid_tv_other_day));
		pickDay(-1);
		waitFor(() -> right.getCount() == 3);
		assertEquals(View.VISIBLE, row(right, 2).findViewById(R.id.oid_tv_query).getVisibility());
		// An older day picked from that row comes in below it.
		click(row(right, 2).findViewById(R.id.oid_tv_other_day));
		pickDay(-3);
		waitFor(() -> right.getCount() == 5);
		View potato = check(row(right, 3), "土豆");
		assertEquals("缺生产厂家包装无厂名", text(potato, R.id.cil_tv_problems));
		waitFor(() -> text(check(row(right, 3), "土豆"), R.id.cil_tv_checker).equals("王主管"));
	}

	@Test
	public void aDayAskedForJustBeforeAnotherOrgIsPickedIsLeftOut() {
		ActCheckLog act = openTool("admin", R.string.review_title, ActCheckLog.class);
		ListView right = act.findViewById(R.id.acl_lv_right);
		waitFor(() -> right.getCount() == 2);
		click(row(right, 1).findViewById(R.id.oid_tv_query));
		click(row(act.findViewById(R.id.acl_lv_left), 1).findViewById(R.id.il_tv_name));
		waitFor(() -> right.getCount() == 2);
		idleFor(500);
		// The new org's today and its day before, still to be queried.
		assertEquals(2, right.getCount());
		assertEquals(View.VISIBLE, row(right, 1).findViewById(R.id.oid_tv_query).getVisibility());
	}

	/** The record of that goods in a day row. */
	public static View check(View day, String name) {
		ListView lv = list(day, R.id.oid_lv_order);
		assertNotNull(lv.getAdapter());
		for (int i = 0; i < lv.getCount(); i++) {
			View r = row(lv, i);
			if (text(r, R.id.cil_tv_name).equals(name)) {
				return r;
			}
		}
		throw new AssertionError("no check of " + name);
	}
}
