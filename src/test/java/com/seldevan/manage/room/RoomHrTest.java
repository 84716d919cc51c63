package com.seldevan.manage.room;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.seldevan.manage.AppTest;
import com.vellerix.manage.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** What the room and staff tests share: the way in from the tools tab, the tenants, the server's rooms. */
public abstract class RoomHrTest extends AppTest {

	/** The room screen of the signed-in org, its rooms loaded. */
	public static ActRoom openRooms() {
		ActRoom room = openTool("admin", R.string.room_title, ActRoom.class);
		ListView lv = room.findViewById(R.id.ra_lv_room);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() > 0);
		return room;
	}

	/** The open room screen of the tenant in the row name of the father fatherName, its rooms requested. */
	public static ActRoom openTenant(ActRoom room, String fatherName, String name) {
		tap(room.findViewById(R.id.ra_lv_father), fatherName);
		tap(room.findViewById(R.id.ra_lv_room), name);
		ActRoom tenant = next(room, ActRoom.class);
		waitFor(() -> tenant.findViewById(R.id.ra_v_cur).getVisibility() == android.view.View.VISIBLE);
		return tenant;
	}

	/** Hands the result of the finished screen child back to from, which started it for a result. */
	public static void result(Activity from, Activity child) {
		waitFor(child::isFinishing);
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The room id among the org's rooms (depth first), as the server lists them. */
	public static JSONObject serverRoom(long org, long id) throws Exception {
		JSONObject rs = findRoom(server("org/getRoomList?id=" + org, null).getJSONArray("data"), id);
		assertTrue("no room " + id, rs != null);
		return rs;
	}

	private static JSONObject findRoom(JSONArray rooms, long id) throws Exception {
		for (int i = 0; rooms != null && i < rooms.length(); i++) {
			JSONObject o = rooms.getJSONObject(i);
			JSONObject f = o.getLong("id") == id ? o : findRoom(o.optJSONArray("rooms"), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
