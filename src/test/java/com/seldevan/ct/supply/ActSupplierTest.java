/*
 * Covers the supplier list and the form for adding a supplier. It checks the list's group order,
 * the detail that a row opens, a save that the server keeps, the form's refusals in a fixed order,
 * the server's refusal of a taken account, and a scanned licence link filling the number and name.
 * openAdd signs in as admin before building the form. save resets the toasts, so each refusal is
 * read fresh, and asserts that no screen was started.
 */
package com.seldevan.ct.supply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.vellerix.manage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import scan.ActScan;

/** The supplier list, adding a supplier (its refusals and the licence look-up). */
public class ActSupplierTest extends SupplyTest {

	@Test
	public void listShowsStoresInnersOutersLowStoresAndOpensOne() {
		ActSupplier act = openSuppliers("admin");
		List<String> names = names(act);
		// Stores, inner, outer, then lower stores (other tests may add to the groups).
		assertTrue(names.indexOf("中心仓库") >= 0);
		assertTrue(names.indexOf("中心仓库") < names.indexOf("面点加工间"));
		assertTrue(names.indexOf("面点加工间") < names.indexOf("校外配送中心"));
		assertTrue(names.indexOf("校外配送中心") < names.indexOf("二食堂分库"));
		// 一食堂库房 is not among the suppliers shown to admin.
		assertFalse(names.contains("一食堂库房"));

		ActSupplierInDetail detail = openSupplier(act, "中心仓库");
		assertEquals("中心仓库", text(detail.findViewById(R.id.sai_wtb), R.id.cwtb_tv_title));
		// The detail opens with its mode dialog already showing seven items.
		assertEquals(7, dialog(detail).getListView().getCount());
	}

	@Test
	public void addedInnerSupplierAppearsInTheList() throws Exception {
		ActSupplier list = openSuppliers("admin");
		click(list.findViewById(R.id.cwtb_tv_right));
		// The form is built from the intent the list started, so that same intent can be handed
		// back to the list as the result.
		Intent it = shadowOf(list).getNextStartedActivity();
		ActAddSupplier add = Robolectric.buildActivity(ActAddSupplier.class, it).setup().get();
		fill(add, "西点烘焙间", "xidian", "杜师傅", "13600000009");
		click(add.findViewById(R.id.saa_bt_save));
		AlertDialog dg = dialog(add);
		assertEquals(add.getString(R.string.dbt_add_suc), message(dg));
		click(dg.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Handing RESULT_OK back to the list is what makes the list show the new supplier.
		shadowOf(list).receiveResult(it, Activity.RESULT_OK, null);
		assertTrue(names(list).contains("西点烘焙间"));
		// The server keeps it: a new load of the lists shows it as an inner supplier.
		drop("com.seldevan.ct.supply.LogicSupply", "ins");
		ActSupplier again = Robolectric.buildActivity(ActSupplier.class).setup().get();
		waitFor(() -> names(again).contains("西点烘焙间"));
		// An inner supplier comes before the outer 校外配送中心.
		assertTrue(names(again).indexOf("西点烘焙间") < names(again).indexOf("校外配送中心"));
	}

	@Test
	public void formRefusesEmptyAndWrongFieldsBeforeAnyRequest() {
		ActAddSupplier add = openAdd();
		// With nothing filled, the name is the first field refused.
		save(add);
		assertEquals(add.getString(R.string.department_name) + add.getString(R.string.t_null),
				ShadowToast.getTextOfLatestToast());
		// With the name filled and the account left empty, the account is refused next.
		fill(add, "新鲜果蔬行", "", "孔老板", "13500000099");
		save(add);
		assertEquals(add.getString(com.vellerix.store.R.string.account) + add.getString(R.string.t_null),
				ShadowToast.getTextOfLatestToast());

		// An outer supplier needs a licence number of 15 or 18 characters, its kind, a category and an address.
		((RadioButton) add.findViewById(R.id.sda_rb_out)).setChecked(true);
		((EditText) add.findViewById(R.id.saa_et_account)).setText("guoshu");
		((EditText) add.findViewById(R.id.saa_et_no)).setText("9161010");
		// "9161010" has 7 characters, neither 15 nor 18, so both a toast and a dialog appear.
		save(add);
		assertEquals(add.getString(R.string.supply_t_idno_error), ShadowToast.getTextOfLatestToast());
		assertEquals(add.getString(R.string.supply_idno_len_error), message(dialog(add)));
		((EditText) add.findViewById(R.id.saa_et_no)).setText("91610100MA6U0A0009");
		save(add);
		assertEquals(add.getString(R.string.supply_t_type_null), ShadowToast.getTextOfLatestToast());
		((RadioButton) add.findViewById(R.id.saa_rb_wholesale)).setChecked(true);
		save(add);
		assertEquals(add.getString(R.string.supply_t_ctg_null), ShadowToast.getTextOfLatestToast());
		((CheckBox) add.findViewById(R.id.sda_cb_vegetable)).setChecked(true);
		save(add);
		assertEquals(add.getString(R.string.addr) + add.getString(R.string.t_null), ShadowToast.getTextOfLatestToast());
		// None of the refused saves closed the form.
		assertFalse(add.isFinishing());
	}

	@Test
	public void takenAccountShowsTheServersMessage() {
		ActAddSupplier add = openAdd();
		// "admin" is already taken, so the refusal comes from the server reply, not from the form.
		fill(add, "重复账号库房", "admin", "张经理", "13800000001");
		((RadioButton) add.findViewById(R.id.sda_rb_store)).setChecked(true);
		save(add);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void scannedLicenceLinkFillsNumberAndName() {
		ActAddSupplier add = openAdd();
		((RadioButton) add.findViewById(R.id.sda_rb_out)).setChecked(true);
		click(add.findViewById(R.id.saa_tv_scan));
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(ActScan.class.getName(), scan.getComponent().getClassName());
		// What the scanner hands back for the licence's QR code.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("codedContent", "http://www.gsxt.gov.cn/index?uniscid=91610100MA6U0A0003"));
		// The number is the uniscid value taken from the link and is set at once; the name is
		// polled because it arrives from a later look-up.
		assertEquals("91610100MA6U0A0003", ((EditText) add.findViewById(R.id.saa_et_no)).getText().toString());
		waitFor(() -> "康源食品厂".contentEquals(((EditText) add.findViewById(R.id.saa_et_name)).getText()));
	}

	private static ActAddSupplier openAdd() {
		home("admin");
		return Robolectric.buildActivity(ActAddSupplier.class).setup().get();
	}

	private static void fill(ActAddSupplier add, String name, String account, String liaison, String tel) {
		((EditText) add.findViewById(R.id.saa_et_name)).setText(name);
		((EditText) add.findViewById(R.id.saa_et_account)).setText(account);
		((EditText) add.findViewById(R.id.saa_et_liaison)).setText(liaison);
		((EditText) add.findViewById(R.id.saa_et_tel)).setText(tel);
	}

	private static void save(ActAddSupplier add) {
		// Resetting first makes the toast read after this click belong to this save alone.
		ShadowToast.reset();
		click(add.findViewById(R.id.saa_bt_save));
		// A refused save must not start any screen.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	private static List<String> names(ActSupplier act) {
		return names(act.findViewById(R.id.sa_lv_supply));
	}
}
