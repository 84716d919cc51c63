/*
 * Robolectric tests that open the accounting screen, walk down its department list into nested
 * accounting screens, and check the income, cost and total sums for a day range. The sums are
 * checked both by finish day and by order day. Each test waits for a list count or a text before
 * asserting, because the lists and figures fill in later. Other tests cover reaching the screen as
 * the first page after sign-in, the org handed to a shop's purchase log after a nested visit,
 * recreation, and the count choice carried into nested screens.
 */
package com.seldevan.accounting;

import static com.seldevan.manage.OptSteps.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.DpmDO;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Income and cost per shop over a day range. */
public class ActAccountingTest extends AppTest {

	@Test
	public void nestedDepartmentsShowInAndOutPerShopByBothDays() {
		ActAccounting top = openTool("admin", R.string.accounting, ActAccounting.class);
		// The top level lists three rows, and tapping row 0 opens a nested accounting screen for
		// that department.
		waitFor(() -> lv(top).getCount() == 3);
		tap(lv(top), 0);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		assertEquals("一楼", ((TextView) row(lv(canteen), 0)).getText().toString());
		tap(lv(canteen), 0);
		ActAccounting floor = next(canteen, ActAccounting.class);
		waitFor(() -> lv(floor).getCount() == 2);
		// The nested screen's title joins the parent department's name with the tapped one.
		assertEquals("第一食堂一楼", text(floor, R.id.cwtb_tv_title));

		((RadioButton) floor.findViewById(R.id.aa_rb_finish)).setChecked(true);
		// Queries a day range given as offsets from today, from -4 to 0.
		query(floor, -4, 0);
		// The total is income plus cost: 595 + 493 = 1088.
		waitFor(() -> "1088".contentEquals(text(floor, R.id.asr_tv_total)));
		assertEquals("595", text(floor, R.id.asr_tv_in));
		assertEquals("493", text(floor, R.id.asr_tv_out));
		assertEquals("面食窗口", text(row(lv(floor), 0), R.id.asi_tv_name));
		assertEquals("150", text(row(lv(floor), 0), R.id.asr_tv_out));

		// By order day: the orders not yet received count too.
		((RadioButton) floor.findViewById(R.id.aa_rb_order)).setChecked(true);
		// Checking the order-day button queries again by itself, since no query call follows, and
		// the total rises from 1088 to 1688.
		waitFor(() -> "1688".contentEquals(text(floor, R.id.asr_tv_total)));
		assertEquals("360", text(row(lv(floor), 1), R.id.asr_tv_in));
		assertEquals("343", text(row(lv(floor), 1), R.id.asr_tv_out));

		// Row 0 of this level is a shop, so tapping it opens that shop's purchase log instead of
		// another accounting screen.
		tap(lv(floor), 0);
		next(floor, ActShopBuyShop.class);
	}

	@Test
	public void firstPageTwoOpensAccountingWithTheWayToMain() {
		// This account lands straight on the accounting screen after sign-in, so the title bar's
		// left link names the main screen and must start ActMain.
		ActAccounting acc = signInTo("caiwu", ActAccounting.class);
		waitFor(() -> lv(acc).getCount() == 2);
		((RadioButton) acc.findViewById(R.id.aa_rb_finish)).setChecked(true);
		click(acc.findViewById(R.id.cwqd_tv_query));
		// The query button alone, without query offsets, yields a cost of 294.
		waitFor(() -> "294".contentEquals(text(acc, R.id.asr_tv_out)));
		assertEquals(acc.getString(R.string.main), text(acc, R.id.cwtb_tv_left));
		click(acc.findViewById(R.id.cwtb_tv_left));
		next(acc, ActMain.class);
	}

	@Test
	public void shopTappedAfterANestedVisitKeepsItsOwnOrg() throws Exception {
		ActAccounting top = openTool("admin", R.string.accounting, ActAccounting.class);
		waitFor(() -> lv(top).getCount() == 3);
		tap(lv(top), 1);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		// Closing the nested screen returns to the top one, whose rows must still answer taps.
		canteen.finish();
		tap(lv(top), 2);
		next(top, ActShopBuyShop.class);
		// The shop's purchase log must hold the top screen's org (id 1001), not the org of the
		// nested screen visited before. It is read from the static field _dpmFather.
		assertEquals(1001, ((DpmDO) getStatic(ActShopBuyShop.class, "_dpmFather")).getId());
	}

	@Test
	public void screenRecreatedAfterANestedVisitKeepsItsOwnOrg() {
		ActMain main = home("admin");
		tool(main, R.string.accounting);
		// Built through a controller from the intent the main screen started, so that recreate can
		// rebuild it later.
		ActivityController<ActAccounting> c = Robolectric.buildActivity(ActAccounting.class,
				started(main, ActAccounting.class)).setup();
		waitFor(() -> lv(c.get()).getCount() == 3);
		tap(lv(c.get()), 1);
		ActAccounting canteen = next(c.get(), ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		canteen.finish();
		// Recreated after the nested visit, the top screen must load its own three rows again, not
		// the nested org's two.
		ActAccounting top = c.recreate().get();
		waitFor(() -> lv(top).getCount() == 3);
	}

	@Test
	public void chosenCountCarriesOverToTheNestedScreen() {
		ActAccounting top = openTool("admin", R.string.accounting, ActAccounting.class);
		waitFor(() -> lv(top).getCount() == 3);
		((RadioButton) top.findViewById(R.id.aa_rb_order)).setChecked(true);
		tap(lv(top), 1);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		// The nested screen opens with the order-day choice its parent had.
		assertTrue(((RadioButton) canteen.findViewById(R.id.aa_rb_order)).isChecked());
		click(canteen.findViewById(R.id.cwqd_tv_query));
		// By order day this department shows 75 in and 0 out.
		waitFor(() -> "75".contentEquals(text(canteen, R.id.asr_tv_in)));
		assertEquals("0", text(canteen, R.id.asr_tv_out));
	}

	/**
	 * Every accounting screen, top or nested, keeps its department list under this id.
	 */
	private static ListView lv(ActAccounting act) {
		return (ListView) act.findViewById(R.id.aa_lv_dpm);
	}
}
