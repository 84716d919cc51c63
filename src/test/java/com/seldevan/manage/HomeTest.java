package com.seldevan.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.activity.ActMain;
import com.seldevan.manage.fragment.FgMainFuction;
import com.vellerix.manage.R;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Base of the home screen's tests (jobs A4 to A9, B1 to B5): the home screen of a seed account, its tools tab's
 * entries, the dialogs it shows and the screens it starts.
 */
public abstract class HomeTest extends AppTest {

	/** Signs in with a seed account, opens the home screen and closes the certificate notice that comes with it. */
	public static ActMain home(String account) {
		ActMain main = signInTo(account, ActMain.class);
		AlertDialog notice = dialog(main.getString(R.string.notice_cer_expire_title));
		notice.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits for a showing dialog with this title (the latest such). */
	public static AlertDialog dialog(CharSequence title) {
		AlertDialog[] dg = new AlertDialog[1];
		waitFor(() -> (dg[0] = showing(title)) != null);
		return dg[0];
	}

	private static AlertDialog showing(CharSequence title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && d.isShowing() && title.toString().contentEquals(shadowOf((AlertDialog) d).getTitle())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** A dialog's message. */
	public static String message(AlertDialog dg) {
		return String.valueOf(shadowOf(dg).getMessage());
	}

	/** Presses a button of a dialog (AlertDialog.BUTTON_POSITIVE, ...). */
	public static void press(AlertDialog dg, int which) {
		click(dg.getButton(which));
	}

	/** Taps the entry named resid on the tools tab. */
	public static void tool(ActMain main, int resid) {
		click(main.findViewById(R.id.bbm_v_tools));
		Fragment tools = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FgMainFuction) {
				tools = f;
			}
		}
		assertNotNull(tools);
		GridView gv = entryGrid(tools.getView(), resid);
		assertNotNull("no entry " + main.getString(resid), gv);
		int i = 0;
		while (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() != resid) {
			i++;
		}
		gv.performItemClick(gv.getChildAt(i), i, gv.getItemIdAtPosition(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the tools tab has the entry named resid. */
	public static boolean hasTool(ActMain main, int resid) {
		click(main.findViewById(R.id.bbm_v_tools));
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FgMainFuction) {
				return entryGrid(f.getView(), resid) != null;
			}
		}
		return false;
	}

	private static GridView entryGrid(View v, int resid) {
		if (v instanceof GridView) {
			GridView gv = (GridView) v;
			for (int i = 0; i < gv.getCount(); i++) {
				if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
					return gv;
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				GridView gv = entryGrid(((ViewGroup) v).getChildAt(i), resid);
				if (gv != null) {
					return gv;
				}
			}
		}
		return null;
	}

	/** Waits for the screen (or other intent) that this one starts, without starting it. */
	public static Intent started(Activity from) {
		Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		return it[0];
	}

	/** Waits for the screen this one starts and checks its class, without starting it. */
	public static Intent started(Activity from, Class<? extends Activity> cls) {
		Intent it = started(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Asks the stand-in server directly (GET, or a form POST when form is given), as another device would. */
	public static JSONObject server(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bbg.ip") + "/" + path).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream is = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			JSONObject jo = new JSONObject(out.toString(StandardCharsets.UTF_8));
			assertEquals(jo.toString(), 0, jo.getInt("code"));
			return jo;
		}
	}

	public static Object getStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Lets the main looper run for a while in real time (for work on other threads that leaves no trace). */
	public static void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
