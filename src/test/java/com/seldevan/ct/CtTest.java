package com.seldevan.ct;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.app.DpmDOInBase;
import com.vellerix.manage.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Helpers of the sample, check-log and purchase-log tests: the tools tab, list rows, dialogs, dates. */
public abstract class CtTest extends AppTest {

	/** Signs in, opens the tools tab and taps the item of that title; returns the screen it opens. */
	public static <T extends Activity> T openTool(String account, int resid, Class<T> cls) {
		ActMain main = signInTo(account, ActMain.class);
		click(main.findViewById(R.id.bbm_v_tools));
		GridView gv = tool(main.getWindow().getDecorView(), resid);
		assertNotNull(gv);
		for (int i = 0; i < gv.getCount(); i++) {
			if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
				gv.performItemClick(row(gv, i), i, i);
			}
		}
		return next(main, cls);
	}

	/** The tools grid that holds the item of that title. */
	private static GridView tool(View v, int resid) {
		if (v instanceof GridView) {
			GridView gv = (GridView) v;
			for (int i = 0; i < gv.getCount(); i++) {
				if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
					return gv;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView f = tool(((ViewGroup) v).getChildAt(i), resid);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the row of the org (or shop) of that name in a list of DpmDOInBase rows, once it is filled. */
	public static void tapOrg(AdapterView<?> lv, String name) {
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		for (int i = 0; i < lv.getCount(); i++) {
			if (((DpmDOInBase) lv.getItemAtPosition(i)).getName().equals(name)) {
				lv.performItemClick(row(lv, i), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The row view the list's adapter binds at the position. */
	public static View row(AdapterView<?> lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	public static String text(View v, int id) {
		TextView tv = v.findViewById(id);
		assertNotNull(tv);
		return tv.getText().toString();
	}

	public static String text(Activity act, int id) {
		return text(act.getWindow().getDecorView(), id);
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on top. */
	public static void dialogButton(int which) {
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
	}

	/** The message of the dialog on top. */
	public static String dialogMessage() {
		AlertDialog dg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dg.isShowing());
		return ((TextView) dg.findViewById(android.R.id.message)).getText().toString();
	}

	/** Picks the date n days from today in the date picker on top. */
	public static void pickDay(int n) {
		Calendar c = day(n);
		DatePickerDialog dg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click(dg.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	public static Calendar day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	public static ListView list(View v, int id) {
		return v.findViewById(id);
	}
}
