package com.seldevan.ct.supply.out;

import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.vellerix.manage.R;

/**
 * The way to the outside suppliers from the home screen's tools tab, and what their lists show. Their top bar's
 * tools menu (AppTest.menu): 0 link, 1 check mode, 2 refresh.
 */
abstract class SupplyOutTest extends AppTest {

	/** Taps 外部供应商 on the tools tab and waits for the suppliers of the main org. */
	static ActSupplierOut openSuppliers(ActMain main) {
		tool(main, R.string.supply_title_out);
		ActSupplierOut act = next(main, ActSupplierOut.class);
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		waitFor(() -> lv.getAdapter() != null);
		return act;
	}

	/** The text view of a row as the list's adapter draws it. */
	static TextView rowText(ListView lv, int position, int id) {
		TextView tv = row(lv, position).findViewById(id);
		assertNotNull(tv);
		return tv;
	}

	static String title(android.app.Activity act) {
		return text(act, R.id.cwtb_tv_title);
	}
}
