package com.seldevan.manage.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.seldevan.common.widget.WdMainItem;
import com.seldevan.manage.AppTest;
import com.seldevan.manage.activity.ActMain;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** What the room and staff tests share: the way in from the tools tab, rows by name, the server's own answers. */
public abstract class RoomHrTest extends AppTest {

	/** Signs in as admin and opens the entry of the tools tab's manage group named resid. */
	public static <T extends Activity> T openTool(int resid, Class<T> cls) {
		ActMain main = signInTo("admin", ActMain.class);
		click(main.findViewById(R.id.bbm_v_tools));
		GridView gv = (GridView) ((WdMainItem) main.findViewById(R.id.wt3_wmi_manage)).getChildAt(1);
		for (int i = 0; i < gv.getCount(); i++) {
			if (((WdMainItem.MainItem) gv.getItemAtPosition(i)).getName() == resid) {
				gv.performItemClick(null, i, i);
			}
		}
		return next(main, cls);
	}

	/** The room screen of the signed-in org, its rooms loaded. */
	public static ActRoom openRooms() {
		ActRoom room = openTool(R.string.room_title, ActRoom.class);
		ListView lv = room.findViewById(R.id.ra_lv_room);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		return room;
	}

	/** The position of the row that shows name (a room or a worker). */
	public static int row(AdapterView<?> lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (name.equals(lv.getItemAtPosition(i) instanceof RoomDO ? ((RoomDO) lv.getItemAtPosition(i)).getName()
					: String.valueOf(lv.getItemAtPosition(i)))) {
				return i;
			}
		}
		throw new AssertionError("no row " + name);
	}

	public static void tap(AdapterView<?> lv, String name) {
		int i = row(lv, name);
		lv.performItemClick(null, i, i);
	}

	public static void longTap(AdapterView<?> lv, String name) {
		int i = row(lv, name);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
	}

	/** The open room screen of the tenant in the row name of the father fatherName, its rooms requested. */
	public static ActRoom openTenant(ActRoom room, String fatherName, String name) {
		tap(room.findViewById(R.id.ra_lv_father), fatherName);
		tap(room.findViewById(R.id.ra_lv_room), name);
		ActRoom tenant = next(room, ActRoom.class);
		waitFor(() -> tenant.findViewById(R.id.ra_v_cur).getVisibility() == android.view.View.VISIBLE);
		return tenant;
	}

	/** The latest dialog of the screen act (not the home screen's notices), once it shows. */
	public static AlertDialog dialog(Activity act) {
		AlertDialog[] dg = new AlertDialog[1];
		waitFor(() -> (dg[0] = shown(act)) != null);
		return dg[0];
	}

	/** The latest dialog of the screen act that shows (progress dialogs aside), or null. */
	public static AlertDialog shown(Activity act) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			Dialog d = all.get(i);
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (c == act && d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Presses a button (-1 positive, -2 negative, -3 neutral) of the latest dialog of act. */
	public static void press(Activity act, int which) {
		click(dialog(act).getButton(which));
	}

	/** Hands the result of the finished screen child back to from, which started it for a result. */
	public static void result(Activity from, Activity child) {
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The stand-in server's whole reply to a GET of path (with its query). */
	public static JSONObject get(String path) throws Exception {
		return reply((HttpURLConnection) new URL(System.getProperty("bbg.ip") + "/" + path).openConnection());
	}

	/** The stand-in server's whole reply to a POST of the form. */
	public static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bbg.ip") + "/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return reply(c);
	}

	private static JSONObject reply(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return new JSONObject(out.toString(StandardCharsets.UTF_8));
		}
	}

	/** The room id among the org's rooms (depth first), as the server lists them. */
	public static JSONObject serverRoom(long org, long id) throws Exception {
		JSONObject rs = find(get("org/getRoomList?id=" + org).getJSONArray("data"), id);
		assertTrue("no room " + id, rs != null);
		return rs;
	}

	private static JSONObject find(JSONArray rooms, long id) throws Exception {
		for (int i = 0; rooms != null && i < rooms.length(); i++) {
			JSONObject o = rooms.getJSONObject(i);
			JSONObject f = o.getLong("id") == id ? o : find(o.optJSONArray("rooms"), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
