package com.seldevan.accounting;

import static com.seldevan.manage.OptSteps.openTool;
import static com.seldevan.manage.OptSteps.query;
import static com.seldevan.manage.OptSteps.row;
import static com.seldevan.manage.OptSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldevan.ct.shopBuyLog.ActShopBuyShop;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.DpmDO;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Job I1: income and cost per shop over a day range. */
public class ActAccountingTest extends AppTest {

	@Test
	public void nestedDepartmentsShowInAndOutPerShopByBothDays() {
		ActMain main = openTool("admin", R.string.accounting);
		ActAccounting top = next(main, ActAccounting.class);
		waitFor(() -> lv(top).getCount() == 3);
		tap(lv(top), 0);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		assertEquals("一楼", row(lv(canteen), 0, 0).toString());
		tap(lv(canteen), 0);
		ActAccounting floor = next(canteen, ActAccounting.class);
		waitFor(() -> lv(floor).getCount() == 2);
		assertEquals("第一食堂一楼", ((TextView) floor.findViewById(R.id.cwtb_tv_title)).getText().toString());

		((RadioButton) floor.findViewById(R.id.aa_rb_finish)).setChecked(true);
		query(floor, -4, 0);
		waitFor(() -> "1030".contentEquals(text(floor, R.id.asr_tv_total)));
		assertEquals("800", text(floor, R.id.asr_tv_in));
		assertEquals("230", text(floor, R.id.asr_tv_out));
		assertEquals("面食窗口", row(lv(floor), 0, R.id.asi_tv_name).toString());
		assertEquals("150", row(lv(floor), 0, R.id.asr_tv_out).toString());

		// By order day: the orders not yet received count too.
		((RadioButton) floor.findViewById(R.id.aa_rb_order)).setChecked(true);
		waitFor(() -> "1250".contentEquals(text(floor, R.id.asr_tv_total)));
		assertEquals("240", row(lv(floor), 1, R.id.asr_tv_out).toString());

		tap(lv(floor), 0);
		next(floor, ActShopBuyShop.class);
	}

	@Test
	public void accountWithoutFinancePermissionGetsTheDialog() {
		ActMain main = openTool("worker", R.string.accounting);
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dg).getMessage().toString().contains(main.getString(R.string.hr_perm_finance)));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void firstPageTwoOpensAccountingWithTheWayToMain() {
		ActAccounting acc = signInTo("caiwu", ActAccounting.class);
		waitFor(() -> lv(acc).getCount() == 2);
		((RadioButton) acc.findViewById(R.id.aa_rb_finish)).setChecked(true);
		click(acc.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "294".contentEquals(text(acc, R.id.asr_tv_out)));
		assertEquals(acc.getString(R.string.main), text(acc, R.id.cwtb_tv_left));
		click(acc.findViewById(R.id.cwtb_tv_left));
		next(acc, ActMain.class);
	}

	@Test
	public void shopTappedAfterANestedVisitKeepsItsOwnOrg() throws Exception {
		ActAccounting top = next(openTool("admin", R.string.accounting), ActAccounting.class);
		waitFor(() -> lv(top).getCount() == 3);
		tap(lv(top), 1);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		canteen.finish();
		tap(lv(top), 2);
		next(top, ActShopBuyShop.class);
		Field father = ActShopBuyShop.class.getDeclaredField("_dpmFather");
		father.setAccessible(true);
		assertEquals(1001, ((DpmDO) father.get(null)).getId());
	}

	@Test
	public void chosenCountCarriesOverToTheNestedScreen() {
		ActAccounting top = next(openTool("admin", R.string.accounting), ActAccounting.class);
		waitFor(() -> lv(top).getCount() == 3);
		((RadioButton) top.findViewById(R.id.aa_rb_order)).setChecked(true);
		tap(lv(top), 1);
		ActAccounting canteen = next(top, ActAccounting.class);
		waitFor(() -> lv(canteen).getCount() == 2);
		assertTrue(((RadioButton) canteen.findViewById(R.id.aa_rb_order)).isChecked());
		click(canteen.findViewById(R.id.cwqd_tv_query));
		waitFor(() -> "75".contentEquals(text(canteen, R.id.asr_tv_in)));
		assertEquals("0", text(canteen, R.id.asr_tv_out));
	}

	private static ListView lv(ActAccounting act) {
		return (ListView) act.findViewById(R.id.aa_lv_dpm);
	}

	private static String text(ActAccounting act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
