package com.seldevan.manage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.activity.ActMain;
import com.vellerix.manage.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What a user does on the way to the operation screens: a tools tab entry, a day range, a list row, the clipboard. */
public final class OptSteps {
	private OptSteps() {
	}

	/** Signs in, opens the tools tab and taps the entry named resid. */
	public static ActMain openTool(String account, int resid) {
		ActMain main = AppTest.signInTo(account, ActMain.class);
		AppTest.click(main.findViewById(R.id.bbm_v_tools));
		GridView gv = grid(main.getWindow().getDecorView(), resid);
		assertNotNull("no tool entry " + main.getString(resid), gv);
		for (int i = 0; i < gv.getCount(); i++) {
			if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
				gv.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static GridView grid(View v, int resid) {
		if (v instanceof GridView) {
			ListAdapter a = ((GridView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				if (a.getItem(i) instanceof WdMainItem.MainItem && ((WdMainItem.MainItem) a.getItem(i)).getName() == resid) {
					return (GridView) v;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView gv = grid(((ViewGroup) v).getChildAt(i), resid);
				if (gv != null) {
					return gv;
				}
			}
		}
		return null;
	}

	/** Picks the day range of a WdQueryDay, in days from today (0 today, -1 yesterday), and queries it. */
	public static void query(Activity act, int begin, int end) {
		pick(act, R.id.cwqd_tv_begin, begin);
		pick(act, R.id.cwqd_tv_end, end);
		AppTest.click(act.findViewById(R.id.cwqd_tv_query));
	}

	private static void pick(Activity act, int id, int days) {
		AppTest.click(act.findViewById(id));
		DatePickerDialog dg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		dg.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of view id in row n of a list, as its adapter draws it. */
	public static CharSequence row(AdapterView<?> lv, int n, int id) {
		View v = lv.getAdapter().getView(n, null, lv);
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText();
	}

	/** Taps row n of a list. */
	public static void tap(AdapterView<?> lv, int n) {
		lv.performItemClick(null, n, lv.getItemIdAtPosition(n));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String clipboard(Context ctx) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}
}
