package com.seldevan.ct.supply.out;

import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.vellerix.manage.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The way to the outside suppliers from the home screen's tools tab, and what their lists show. */
abstract class SupplyOutTest extends AppTest {

	/** Taps 外部供应商 on the tools tab and waits for the suppliers of the main org. */
	static ActSupplierOut openSuppliers(ActMain main) {
		click(main.findViewById(R.id.bbm_v_tools));
		GridView gv = (GridView) ((WdMainItem) main.findViewById(R.id.wt3_wmi_supply)).getChildAt(1);
		for (int i = 0; i < gv.getCount(); i++) {
			if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == R.string.supply_title_out) {
				gv.performItemClick(null, i, i);
			}
		}
		ActSupplierOut act = next(main, ActSupplierOut.class);
		ListView lv = act.findViewById(R.id.sa_lv_supply);
		waitFor(() -> lv.getAdapter() != null);
		return act;
	}

	/** Picks an entry of the tools menu: 0 link, 1 check mode, 2 refresh. */
	static void tool(ActSupplierOut act, int which) {
		click(act.findViewById(R.id.cwtb_tv_right));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(null, which, which);
		waitFor(() -> true);
	}

	/** The names of the rows of a list. */
	static List<String> names(ListView lv) {
		List<String> rs = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			rs.add(a.getItem(i).toString());
		}
		return rs;
	}

	/** The text of a view of a row as the list's adapter draws it. */
	static TextView rowText(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		TextView tv = row.findViewById(id);
		assertNotNull(tv);
		return tv;
	}

	static String title(android.app.Activity act) {
		return ((TextView) act.findViewById(R.id.cwtb_tv_title)).getText().toString();
	}
}
