/*
 * Covers a department's outside suppliers: the list with its search, sort, link copy, refresh and
 * title reset, and check mode. In check mode, ticked certificate types are checked against each
 * supplier, and the result can be shown for passing or failing suppliers. checkMode, tick and
 * check must run in that order, and choosing menu item 1 a second time leaves check mode.
 */
package com.seldevan.ct.supply.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.AppContext;
import com.seldevan.manage.app.DpmDO;
import com.seldevan.manage.app.MainDO;
import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A department's outside suppliers and their check. */
public class ActSupplierOutTest extends SupplyOutTest {

	@Test
	public void listSearchSortLinkAndRefresh() {
		ActSupplierOut act = openSuppliers(home("admin"));
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		// The title shows the supplier count, five here.
		assertEquals("5家", title(act));
		// Newest cooperation first.
		assertEquals(Arrays.asList("放心肉批发", "老王豆腐坊", "金盘中央厨房", "康源食品厂", "鲜达蔬菜批发部"), names(lv));

		((EditText) act.findViewById(R.id.sa_et_search)).setText("批发");
		// The search keeps only the names that contain 批发.
		assertEquals(Arrays.asList("放心肉批发", "鲜达蔬菜批发部"), names(lv));
		((EditText) act.findViewById(R.id.sa_et_search)).setText("");
		act.findViewById(R.id.sa_rb_sort_customer_num).performClick();
		// Sorting by customer number puts the vegetable wholesaler first.
		assertEquals(Arrays.asList("鲜达蔬菜批发部", "放心肉批发", "老王豆腐坊", "金盘中央厨房", "康源食品厂"), names(lv));

		menu(act, 0);
		// The first menu item copies the supply page link built from the configured address and
		// ending in ?1001.
		assertEquals(AppContext.config.getIp() + "/pc/supply/index.html?1001", clipboard(act));

		menu(act, 2);
		// The refresh is done once its dialog closes; the count stays at five.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, lv.getAdapter().getCount());

		// Clicking the title resets it to the plain outside-supply title.
		click(act.findViewById(R.id.cwtb_tv_title));
		assertEquals(act.getString(R.string.supply_title_out), title(act));
	}

	/** Enters check mode and waits for the certificate types and the org tree the check needs. */
	private static ListView checkMode(ActSupplierOut act) {
		menu(act, 1);
		ListView lvCer = act.findViewById(R.id.sa_lv_cer);
		// Check mode is ready only when the certificate boxes are shown and the department list is
		// loaded.
		waitFor(() -> lvCer.getChildCount() > 0 && MainDO.getIns().getDpm().getDpms() != null);
		return lvCer;
	}

	/**
	 * Each box with a matching label is clicked, and a click toggles it, so ticking the same type
	 * twice unticks it.
	 */
	private static void tick(ListView lvCer, String type) {
		for (int i = 0; i < lvCer.getChildCount(); i++) {
			CheckBox cb = (CheckBox) lvCer.getChildAt(i);
			if (cb.getText().toString().equals(type)) {
				cb.performClick();
			}
		}
	}

	private static void check(ActSupplierOut act) {
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		click(act.findViewById(R.id.sa_bt_check));
		// The check is done once the list holds an AdapterCheck and no dialog is showing.
		waitFor(() -> lv.getAdapter() instanceof AdapterCheck && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void checkFailsMissingOrExpiredCertificateAndPassesComplete() {
		ActSupplierOut act = openSuppliers(home("admin"));
		ListView lvCer = checkMode(act);
		tick(lvCer, "食品生产许可证");
		tick(lvCer, "食品小作坊登记证");
		check(act);
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		// Only the factory holds one of them in force; the workshop's own one has expired.
		assertEquals(Arrays.asList("康源食品厂"), names(lv));
		// The title count follows the passing list, so it shows one.
		assertEquals("1家", title(act));

		act.findViewById(R.id.sa_rb_error).performClick();
		List<String> failing = names(lv);
		assertTrue(failing.contains("老王豆腐坊"));
		assertTrue(failing.contains("鲜达蔬菜批发部"));
		assertFalse(failing.contains("康源食品厂"));
		int workshop = failing.indexOf("老王豆腐坊");
		// The workshop's row names the business licence as its failing certificate and the first
		// canteen as its customer.
		assertEquals("营业执照", rowText(lv, workshop, R.id.sic_tv_cers).getText().toString());
		assertEquals("第一食堂", rowText(lv, workshop, R.id.sic_tv_shops).getText().toString());
	}

	@Test
	public void errorFilterChosenBeforeTheFirstCheckAppliesToIt() {
		ActSupplierOut act = openSuppliers(home("admin"));
		tick(checkMode(act), "食品生产许可证");
		act.findViewById(R.id.sa_rb_error).performClick();
		// The filter click is given time to settle before the first check runs.
		idleFor(100);
		check(act);
		List<String> failing = names(act.findViewById(R.id.sa_lv_supply));
		assertTrue(failing.contains("老王豆腐坊"));
		assertFalse(failing.contains("康源食品厂"));
	}

	@Test
	public void leavingCheckModeShowsThePlainListAgain() {
		ActSupplierOut act = openSuppliers(home("admin"));
		checkMode(act);
		// The check runs with no type ticked.
		check(act);
		menu(act, 1);
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		assertFalse(lv.getAdapter() instanceof AdapterCheck);
		assertEquals("5家", title(act));
		((EditText) act.findViewById(R.id.sa_et_search)).setText("王");
		// The plain list's search works again once check mode is left.
		assertEquals(Arrays.asList("老王豆腐坊"), names(lv));
	}

	@Test
	public void checkAgainAfterRefreshNamesEveryRowsCustomers() {
		ActMain main = home("admin");
		ActSupplierOut act = openSuppliers(main);
		checkMode(act);
		check(act);
		// The list is refreshed and closed, so the second list below is built with new supplier
		// objects.
		menu(act, 2);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		act.finish();

		// The refreshed list holds a new object for the chain kitchen; the department is already checked.
		act = openSuppliers(main);
		checkMode(act);
		check(act);
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		int chain = names(lv).indexOf("金盘中央厨房");
		// After the refresh, the chain kitchen row still names its customer, the second canteen.
		assertEquals("第二食堂", rowText(lv, chain, R.id.sic_tv_shops).getText().toString());
	}

	@Test
	public void departmentListsAndChecksItsOwnSuppliersAfterTheMainOrg() {
		ActMain main = home("admin");
		ActSupplierOut act = openSuppliers(main);
		checkMode(act);
		check(act);

		// As the department page's tools pass it.
		ActSupplierOut.setDpm(new DpmDO(1101, "", "第一食堂", "029-88880011", (byte) 0));
		// The department id must be set before the screen is built so that only the department's
		// own suppliers are listed.
		act = Robolectric.buildActivity(ActSupplierOut.class).setup().get();
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("放心肉批发", "老王豆腐坊", "鲜达蔬菜批发部"), names(lv));
		checkMode(act);
		check(act);
		// A supplier's shops within the department are joined with a comma.
		assertEquals("一楼,二楼", rowText(lv, names(lv).indexOf("鲜达蔬菜批发部"), R.id.sic_tv_shops).getText().toString());
	}
}
