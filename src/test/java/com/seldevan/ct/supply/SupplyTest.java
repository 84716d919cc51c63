package com.seldevan.ct.supply;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.robolectric.shadows.ShadowDialog;

/** The inside-supply tests' way in (tools > supply_title) and their look-ups of rows and menu items. */
public abstract class SupplyTest extends AppTest {

	/** Signs in and opens tools > supply_title, once its list is shown. */
	static ActSupplier openSuppliers(String account) {
		ActSupplier act = openTool(account, R.string.supply_title, ActSupplier.class);
		waitFor(() -> ((ListView) act.findViewById(R.id.sa_lv_supply)).getCount() > 0);
		return act;
	}

	/** Opens a supplier of the list in ActSupplierInDetail. */
	static ActSupplierInDetail openSupplier(ActSupplier list, String name) {
		tap(list.findViewById(R.id.sa_lv_supply), name);
		return next(list, ActSupplierInDetail.class);
	}

	/** Picks an item of the latest list dialog. */
	static void menu(String item) {
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dg.isShowing());
		ListView lv = dg.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			if (item.contentEquals((CharSequence) lv.getItemAtPosition(i))) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		fail("no menu item " + item);
	}

	/** The shown row of the list that shows the text, once it is shown. */
	static View row(ListView lv, String text) {
		View[] rs = new View[1];
		waitFor(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				if (find(lv.getChildAt(i), text) != null) {
					rs[0] = lv.getChildAt(i);
					return true;
				}
			}
			return false;
		});
		return rs[0];
	}
}
