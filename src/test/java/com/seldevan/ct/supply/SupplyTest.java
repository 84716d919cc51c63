package com.seldevan.ct.supply;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.widget.WdSupplyStatType;
import com.vellerix.manage.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The inside-supply tests' way in (tools > supply_title) and their look-ups of rows and menu items. */
public abstract class SupplyTest extends AppTest {

	/** Signs in and opens tools > supply_title, once its list is shown. */
	static ActSupplier openSuppliers(String account) {
		ActMain main = signInTo(account, ActMain.class);
		click(main.findViewById(R.id.bbm_v_tools));
		GridView gv = (GridView) ((ViewGroup) main.findViewById(R.id.wt3_wmi_supply)).getChildAt(1);
		int n = position(gv, main.getString(R.string.supply_title));
		gv.performItemClick(null, n, n);
		ActSupplier act = next(main, ActSupplier.class);
		waitFor(() -> ((ListView) act.findViewById(R.id.sa_lv_supply)).getCount() > 0);
		return act;
	}

	/** Opens a supplier of the list in ActSupplierInDetail. */
	static ActSupplierInDetail openSupplier(ActSupplier list, String name) {
		ListView lv = list.findViewById(R.id.sa_lv_supply);
		int n = position(lv, name);
		lv.performItemClick(null, n, n);
		return next(list, ActSupplierInDetail.class);
	}

	/** The position of the item whose view shows the text. */
	static int position(AdapterView<?> av, String text) {
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			if (find(av.getAdapter().getView(i, null, av), text) != null) {
				return i;
			}
		}
		throw new AssertionError("no item " + text);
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

	/** The text of the view of that id in the row. */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
